/*
 * Stand-in of Google Play services' fused location provider for the tests: NOT the real provider,
 * which is another app on the phone reading the GPS device and is not on this machine. A Robolectric
 * shadow of FusedLocationProviderClient.getLastLocation that answers with the location the platform's
 * LocationManager holds for its GPS provider (Robolectric's ShadowLocationManager, set by the test),
 * or null when it holds none. Registered with @Config(shadows = ...) on the tests that need it.
 */
package com.selnevo.solaflex.standin;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Reads only the GPS provider's last fix, whereas the real client fuses several sources.
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
