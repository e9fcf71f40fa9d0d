/*
 * Robolectric tests that launch MainActivity and check what it saves to preferences, which page it
 * opens, and how it closes when there is no network or no answer from the site. Each test begins
 * with StandIn.reset(). startApp builds the activity, runs its setup and returns the intent it
 * started next. After every test, sentOverHttpsAlone asserts that StandIn recorded no cleartext
 * request.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Clears what StandIn holds so preferences and recorded requests from one test cannot
        // affect the next.
        StandIn.reset();
    }

    /** Starts the app as the launcher does and returns the DisplayUrl intent it opens. */
    public static Intent startApp() {
        // setup() takes the activity through create, start and resume, so the portal intent has
        // already been started when get() returns and nextStarted can take it.
        return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @After
    public void sentOverHttpsAlone() {
        // An empty list means every request made during the test went over HTTPS.
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void startStoresTheSiteSettingsAndOpensThePortal() {
        // Registers the token for this number with the site before launch. The slash in the token
        // travels percent-encoded as %2F in this call.
        StandIn.call("/api/mobile.php?resource=updateapptoken&mobile=46701234567&token=tok%2F1");
        // The token is stored raw; the expected portal URL carries it encoded as tok%2F1, while
        // the startinformation request is expected with it raw.
        prefs().edit().putString("FireBaseToken", "tok/1").apply();

        Intent portal = startApp();

        assertStarted(DisplayUrl.class, portal);
        // The phone segment "Android 15" appears form-encoded as Android+15, the same encoding the
        // startinformation request uses.
        assertEquals("https://localhost/app-menu/start/Header/0/phone/Android+15/appversion/7.4.7/apptoken/tok%2F1",
                portal.getStringExtra("url"));
        assertEquals("Sun and Wash", portal.getStringExtra("title"));
        assertEquals("#0D47A1", prefs().getString("AppTopBarColor", ""));
        assertEquals("46701234567", prefs().getString("number", ""));
        assertTrue(prefs().getBoolean("UnreadMessages", false));
        assertTrue(prefs().getString("SideMenu", "").contains("changesite"));
        assertTrue(StandIn.receivedContaining("resource=startinformation&appversion=7.4.7&extras=true&phone=Android+15&language=en&apptoken=tok/1"));
    }

    @Test
    public void unknownTokenStoresNoNumber() {
        // No token is registered or stored here, so the site's answer carries no number for this
        // phone.
        startApp();

        assertEquals("", prefs().getString("number", ""));
        // The getBoolean default of true means this passes only if false was actually written, not
        // merely left unset.
        assertFalse(prefs().getBoolean("UnreadMessages", true));
    }

    @Test
    public void offlineTheStartSaysItNeedsInternetAndCloses() {
        offline();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.selnevo.solaflex.R.string.applicationRequiresInternet),
                shadowOf(dialog).getTitle().toString());
        // The positive button is expected to finish the activity rather than retry.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The dialog appears before any request is made, so StandIn received nothing.
        assertTrue(StandIn.received().isEmpty());
    }

    @Test
    public void aSiteThatDoesNotAnswerIsSaidAndCloses() {
        // Arms StandIn to break the next startinformation request.
        StandIn.call("/stand-in/break?resource=startinformation");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The failure is reported after setup returns, so the test waits for the dialog instead of
        // reading the latest one at once as the offline test does.
        AlertDialog dialog = waitForDialog(activity.getString(com.selnevo.solaflex.R.string.noResponse));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
