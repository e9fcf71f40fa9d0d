/*
 * Tests for NearMe with the fused location client replaced by ShadowFusedLocationProviderClient.
 * The phone's position is set as the last known GPS fix on the shadow LocationManager. setUp
 * resets StandIn and logs ANNA in. openAndAnswer opens the screen, checks its permission request,
 * answers it as the user would, and then pauses and resumes the screen so it continues with the
 * answer. Tests cover studios listed by distance, opening a row on the map, the skip extra, an
 * empty result, and a denied permission.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.RegularSuppliersTest.dialog;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;
import com.selnevo.solaflex.standin.ShadowFusedLocationProviderClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class NearMeTest {
    /**
     * The single permission the screen asks for, passed back unchanged in the simulated result.
     */
    static final String[] FINE = { Manifest.permission.ACCESS_FINE_LOCATION };

    @Before
    public void setUp() {
        StandIn.reset();
        logIn(ANNA);
    }

    /** The phone's GPS position. */
    static void at(double lat, double lon) {
        // Sets the fix that LocationManager reports as last known for GPS. Each test places the
        // phone near to or far from the studios this way.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the screen, which asks for the location permission, and answers as the user does. */
    static ActivityController<NearMe> openAndAnswer(String extras, boolean allow) throws Exception {
        ActivityController<NearMe> screen = open(NearMe.class, extras);
        // 1000 is the request code the screen uses; the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(1000, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
        // Takes the system permission prompt off the started-activity queue so later nextStarted
        // calls see only intents the screen starts itself.
        shadowOf(screen.get()).getNextStartedActivity(); // the system's permission question
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Robolectric does not answer permission requests by itself, so the result callback is
        // called directly with the user's choice.
        screen.get().onRequestPermissionsResult(1000, FINE,
                new int[] { allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
        // Pausing and resuming stands for returning from the system prompt, when the screen goes
        // on with the location.
        return screen.pause().resume();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void studiosNearMeAreListedNearestFirstAndOpenOnTheMap() throws Exception {
        at(59.3293, 18.0686);
        ActivityController<NearMe> controller = openAndAnswer("S.title=Near%20me;", true);
        NearMe screen = controller.get();

        assertEquals("Near me", screen.getSupportActionBar().getTitle().toString());
        // Rows come nearest first: 0.4 km before 2.0 km from the position set above.
        assertEquals(List.of("Sun & Beach City", "Sun & Beach Harbour"), rows(screen, R.id.studio));
        assertEquals(List.of("0.4 km", "2.0 km"), rows(screen, R.id.distance));
        tap(screen, 1);
        Intent map = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The second row's studio opens as a maps search on its coordinates. The request below
        // shows the position was sent with the number and source=find.
        assertEquals("https://www.google.com/maps/search/?api=1&query=59.315,18.09", map.getDataString());
        assertTrue(receivedContaining("/api/mobile.php?resource=nearby&gpslat=59.3293&gpslong=18.0686&mobile="
                + ANNA + "&source=find"));

        // Back on the screen before a new position is had, the rows shown still open their places.
        Context c = RuntimeEnvironment.getApplication();
        // Removes the fix so the resume below has no new position to use.
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        controller.pause().resume();
        tap(screen, 0);
        // The first row still opens its own studio's coordinates from the list already shown.
        assertEquals("https://www.google.com/maps/search/?api=1&query=59.3326,18.0649", nextStarted(screen).getDataString());
    }

    @Test
    public void withSkipTheOnlyStudioNearbyOpensOnTheMapAtOnce() throws Exception {
        at(59.8600, 17.6400);
        NearMe screen = openAndAnswer("B.skip=true;", true).get();

        // With skip set and a single studio in range, the map starts without any tap.
        assertEquals("https://www.google.com/maps/search/?api=1&query=59.8586,17.6389", nextStarted(screen).getDataString());
    }

    @Test
    public void noStudioNearbyShowsTheSitesMessage() throws Exception {
        // A position far from every studio gets an empty result. The site's title and message are
        // shown, and OK leads back to MainActivity.
        at(65.0, 25.0);
        NearMe screen = openAndAnswer("", true).get();

        dialog(screen, "No places found", "There are no studios within 50 km of you.", MainActivity.class);
    }

    @Test
    public void deniedLocationShowsItsDialogAndAsksNoMore() throws Exception {
        at(59.3293, 18.0686);
        ActivityController<NearMe> screen = openAndAnswer("", false);

        // The dialog has no title, and its message is the text saved under PositionDeniedForever.
        dialog(screen.get(), "", prefs().getString("PositionDeniedForever", ""), MainActivity.class);
        screen.pause().resume();
        // After a later resume the screen neither asks for the permission again nor sends any
        // request.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        assertTrue(StandIn.received().isEmpty());
    }
}
