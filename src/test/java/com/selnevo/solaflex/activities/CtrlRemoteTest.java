package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.StandIn.receivedContaining;
import static com.selnevo.solaflex.StandIn.waitFor;
import static com.selnevo.solaflex.activities.SelectBayTest.click;
import static com.selnevo.solaflex.activities.SelectBayTest.portalLink;
import static com.selnevo.solaflex.activities.SelectBayTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CtrlRemoteTest {
    static final String LINK = "intent://com.selnevo.solaflex.ctrlremote#Intent;scheme=solaflex;S.title=Remote%20control;end";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    static CtrlRemote openRemote() throws Exception {
        CtrlRemote activity = Robolectric.buildActivity(CtrlRemote.class, portalLink(LINK)).setup().get();
        ListView commands = activity.findViewById(R.id.lvReaders);
        waitFor(() -> commands.getAdapter().getCount() > 0);
        return activity;
    }

    /** Taps a command and returns the dialog that tells how it went. */
    static AlertDialog send(CtrlRemote activity, int position) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) activity.findViewById(R.id.lvReaders)).performItemClick(position);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void assertBackAtStart(CtrlRemote activity, AlertDialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapStartsTheEquipment() throws Exception {
        prefs().edit().putString("number", "46701234567").apply();
        CtrlRemote activity = openRemote();
        assertEquals("Remote control", activity.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Open the gate\nOpens the entrance gate for one car", "Hall lights\nTurns on the lights in the wash hall",
                "Vacuum cleaner\nStarts the vacuum cleaner at the exit"), rows(activity.findViewById(R.id.lvReaders)));
        assertTrue(receivedContaining("/api/mobile.php?resource=getctrlremote&mobile=46701234567"));

        AlertDialog result = send(activity, 1);
        assertEquals(activity.getString(R.string.equipmentActivated), shadowOf(result).getMessage().toString());
        assertTrue(receivedContaining("resource=sendctrlremote&mobile=46701234567&id=2&ip=10.0.0.12&ctrl=12"));
        assertBackAtStart(activity, result);
    }

    @Test
    public void aRefusedOrUnansweredCommandSaysSo() throws Exception {
        prefs().edit().putString("number", "46701234567").apply();
        CtrlRemote activity = openRemote();
        AlertDialog refused = send(activity, 2);
        assertEquals(activity.getString(R.string.notStartEquipment), shadowOf(refused).getTitle().toString());
        assertBackAtStart(activity, refused);

        // The site stops answering between the list and the tap.
        prefs().edit().putString("site", "127.0.0.9:1").apply();
        AlertDialog unanswered = send(activity, 0);
        assertEquals(activity.getString(R.string.noResponse), shadowOf(unanswered).getTitle().toString());
        assertBackAtStart(activity, unanswered);
    }

    @Test
    public void withoutControllersOrInternetNothingIsSent() throws Exception {
        CtrlRemote activity = openRemote();
        AlertDialog noCtrl = send(activity, 0);
        assertEquals(activity.getString(R.string.ctrlremote_no_ctrl), shadowOf(noCtrl).getMessage().toString());
        assertBackAtStart(activity, noCtrl);

        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CtrlRemote offline = Robolectric.buildActivity(CtrlRemote.class, portalLink(LINK)).setup().get();
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.applicationRequiresInternet), shadowOf(noInternet).getTitle().toString());
        click(noInternet, DialogInterface.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());
        assertFalse(receivedContaining("sendctrlremote"));
    }
}
