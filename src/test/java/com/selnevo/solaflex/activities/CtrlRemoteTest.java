package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CtrlRemoteTest {
    /**
     * S.title holds "Remote%20control", which the tests expect to see decoded as "Remote control"
     * in the action bar.
     */
    static final String LINK = "intent://com.selnevo.solaflex.ctrlremote#Intent;scheme=solaflex;S.title=Remote%20control;end";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    static CtrlRemote openRemote() {
        return withRows(open(LINK));
    }

    /** Taps a command and returns the dialog that tells how it went. */
    static AlertDialog send(CtrlRemote activity, int position) {
        // The dialog from an earlier step may still be the latest, so the wait below ends only
        // once a different one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(activity, position);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The positive button on every result dialog leads back to MainActivity.
     */
    static void assertBackAtStart(CtrlRemote activity, AlertDialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(activity));
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void aTapStartsTheEquipment() throws Exception {
        logIn("46701234567");
        CtrlRemote activity = openRemote();
        assertEquals("Remote control", activity.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Open the gate\nOpens the entrance gate for one car", "Hall lights\nTurns on the lights in the wash hall",
                "Vacuum cleaner\nStarts the vacuum cleaner at the exit"), rows(activity));
        assertTrue(receivedContaining("/api/mobile.php?resource=getctrlremote&mobile=46701234567"));

        AlertDialog result = send(activity, 1);
        assertEquals(activity.getString(R.string.equipmentActivated), shadowOf(result).getMessage().toString());
        assertTrue(receivedContaining("resource=sendctrlremote&mobile=46701234567&id=2&ip=10.0.0.12&ctrl=12"));
        assertBackAtStart(activity, result);
    }

    @Test
    public void aRefusedOrUnansweredCommandSaysSo() throws Exception {
        logIn("46701234567");
        CtrlRemote activity = openRemote();
        AlertDialog refused = send(activity, 2);
        // The third row's command is refused, and the dialog title says the equipment did not
        // start.
        assertEquals(activity.getString(R.string.notStartEquipment), shadowOf(refused).getTitle().toString());
        assertBackAtStart(activity, refused);

        // The site stops answering between the list and the tap.
        prefs().edit().putString("site", "127.0.0.9:1").apply();
        // The list is already on screen, so only the tap meets the unreachable site and gets the
        // no-response title.
        AlertDialog unanswered = send(activity, 0);
        assertEquals(activity.getString(R.string.noResponse), shadowOf(unanswered).getTitle().toString());
        assertBackAtStart(activity, unanswered);
    }

    @Test
    public void withoutControllersOrInternetNothingIsSent() throws Exception {
        // With no stored number, a tap gives the no-controllers message.
        CtrlRemote activity = openRemote();
        AlertDialog noCtrl = send(activity, 0);
        assertEquals(activity.getString(R.string.ctrlremote_no_ctrl), shadowOf(noCtrl).getMessage().toString());
        assertBackAtStart(activity, noCtrl);

        // offline() comes before opening, so the new screen asks for internet at once and finishes
        // after OK. No sendctrlremote request was made in either case.
        offline();
        CtrlRemote offline = open(LINK);
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.applicationRequiresInternet), shadowOf(noInternet).getTitle().toString());
        click(noInternet, DialogInterface.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());
        assertFalse(receivedContaining("sendctrlremote"));
    }
}
