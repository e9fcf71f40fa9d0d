/*
 * Robolectric tests of the ChangeSite screen: reaching it from the portal's side menu, what it
 * shows, and how a typed site ends up in the "site" preference. In these tests sun.portal.example
 * is saved at once, while the other entries first raise a confirm dialog whose positive button
 * saves and whose negative button keeps the old value. Saving, and pressing back, both start
 * MainActivity again. MainActivityTest.startApp then checks that the next portal URL is built from
 * the stored site.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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
public class ChangeSiteTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Starts the app, opens the portal's side menu and taps its "Change site" item; returns the screen. */
    private ChangeSite openFromSideMenu() {
        // The portal is started from the intent that MainActivityTest.startApp returns, so the
        // side menu is the one the running app shows.
        DisplayUrl portal = start(MainActivityTest.startApp());
        shadowOf(portal).clickMenuItem(R.id.slideMenuButton);
        ListView menu = portal.findViewById(R.id.slideMenuList);
        int position = 2; // Buy balance, Scan QR code, Change site (the disabled item is left out)
        // The label is checked before the tap, so a change in menu order fails here instead of
        // opening a different screen.
        assertEquals("Change site", text(menu.getAdapter().getView(position, null, menu), R.id.product));
        tap(menu, position);
        Intent intent = nextStarted(portal);
        assertStarted(ChangeSite.class, intent);
        return start(intent);
    }

    /**
     * Sets the site field and presses the button. Idling the main looper lets any dialog or
     * started activity from the click be in place before the test reads them.
     */
    private static void type(ChangeSite screen, String site) {
        ((EditText) screen.findViewById(R.id.etNewSite)).setText(site);
        screen.findViewById(R.id.bChangeSite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void sideMenuOpensItShowingTheCurrentSiteAndAPortalSiteIsSavedAtOnce() {
        ChangeSite screen = openFromSideMenu();

        // The menu item's name titles the screen (the portal's text colour is set, which once showed "null").
        assertEquals("Change site", screen.getSupportActionBar().getTitle().toString());
        // With no site stored, the screen shows localhost.
        assertEquals("Current site: localhost", text(screen, R.id.tvCurrentSite));

        type(screen, "sun.portal.example");

        // No dialog appeared, so the entry was stored straight from the button press.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("sun.portal.example", prefs().getString("site", ""));
        assertStarted(MainActivity.class, nextStarted(screen));
    }

    @Test
    public void anotherSiteIsSavedAfterTheConfirmDialogAndTheAppStartsAgainstIt() {
        ChangeSite screen = openFromSideMenu();

        type(screen, "localhost:443");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.site_format), shadowOf(dialog).getTitle().toString());
        // Nothing is stored before the positive button is pressed; getString still returns its
        // default empty value.
        assertEquals("", prefs().getString("site", ""));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("localhost:443", prefs().getString("site", ""));
        assertStarted(MainActivity.class, nextStarted(screen));
        Intent portal = MainActivityTest.startApp();
        // The URL doubles as the failure message. The port typed in the site survives into the
        // start URL unchanged.
        assertTrue(portal.getStringExtra("url"), portal.getStringExtra("url").startsWith("https://localhost:443/app-menu/start/"));

        // A fresh ChangeSite reads the saved value, which shows the confirmed site outlives the
        // first screen.
        ChangeSite again = start(screen(ChangeSite.class).putExtra("title", "Change site"));
        assertEquals("Current site: localhost:443", text(again, R.id.tvCurrentSite));
    }

    @Test
    public void noKeepsTheSiteAndAnEmptyEntryReturnsToTheDefault() {
        prefs().edit().putString("site", "localhost:443").commit();
        ChangeSite screen = start(screen(ChangeSite.class).putExtra("title", "Change site"));

        type(screen, "wrong site");
        // The negative button keeps localhost:443 and starts nothing, so the same screen stays
        // open for the next entry.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("localhost:443", prefs().getString("site", ""));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, "");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs().getString("site", "none"));
        assertStarted(MainActivity.class, nextStarted(screen));
        assertTrue(MainActivityTest.startApp().getStringExtra("url").startsWith("https://localhost/app-menu/start/"));
    }

    @Test
    public void backStartsTheApp() {
        ChangeSite screen = start(screen(ChangeSite.class).putExtra("title", "Change site"));
        screen.onBackPressed();
        assertStarted(MainActivity.class, nextStarted(screen));
        // Back writes nothing: the key is absent, not even set to an empty string.
        assertFalse(prefs().contains("site"));
    }
}
