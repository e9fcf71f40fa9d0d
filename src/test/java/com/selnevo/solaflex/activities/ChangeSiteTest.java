package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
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
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeSiteTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Starts the app, opens the portal's side menu and taps its "Change site" item; returns the screen. */
    private ChangeSite openFromSideMenu() {
        Intent portalIntent = MainActivityTest.startApp();
        DisplayUrl portal = Robolectric.buildActivity(DisplayUrl.class, portalIntent).setup().get();
        shadowOf(portal).clickMenuItem(R.id.slideMenuButton);
        ListView menu = portal.findViewById(R.id.slideMenuList);
        int position = 2; // Buy balance, Scan QR code, Change site (the disabled item is left out)
        assertEquals("Change site", ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.product)).getText().toString());
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(ChangeSite.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChangeSite.class, intent).setup().get();
    }

    private static void type(ChangeSite screen, String site) {
        ((EditText) screen.findViewById(R.id.etNewSite)).setText(site);
        screen.findViewById(R.id.bChangeSite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideMenuOpensItShowingTheCurrentSiteAndAPortalSiteIsSavedAtOnce() {
        ChangeSite screen = openFromSideMenu();

        // The menu item's name titles the screen (the portal's text colour is set, which once showed "null").
        assertEquals("Change site", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Current site: localhost", ((TextView) screen.findViewById(R.id.tvCurrentSite)).getText().toString());

        type(screen, "sun.portal.example");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("sun.portal.example", prefs().getString("site", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherSiteIsSavedAfterTheConfirmDialogAndTheAppStartsAgainstIt() {
        ChangeSite screen = openFromSideMenu();

        type(screen, "localhost:443");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.site_format), shadowOf(dialog).getTitle().toString());
        assertEquals("", prefs().getString("site", ""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("localhost:443", prefs().getString("site", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Intent portal = MainActivityTest.startApp();
        assertTrue(portal.getStringExtra("url"), portal.getStringExtra("url").startsWith("https://localhost:443/app-menu/start/"));

        ChangeSite again = Robolectric.buildActivity(ChangeSite.class, new Intent().putExtra("title", "Change site")).setup().get();
        assertEquals("Current site: localhost:443", ((TextView) again.findViewById(R.id.tvCurrentSite)).getText().toString());
    }

    @Test
    public void noKeepsTheSiteAndAnEmptyEntryReturnsToTheDefault() {
        prefs().edit().putString("site", "localhost:443").commit();
        ChangeSite screen = Robolectric.buildActivity(ChangeSite.class, new Intent().putExtra("title", "Change site")).setup().get();

        type(screen, "wrong site");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("localhost:443", prefs().getString("site", ""));
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs().getString("site", "none"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivityTest.startApp().getStringExtra("url").startsWith("https://localhost/app-menu/start/"));
    }

    @Test
    public void backStartsTheApp() {
        ChangeSite screen = Robolectric.buildActivity(ChangeSite.class, new Intent().putExtra("title", "Change site")).setup().get();
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("site"));
    }
}
