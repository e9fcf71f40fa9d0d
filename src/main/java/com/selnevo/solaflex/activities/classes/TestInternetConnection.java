/*
 * Answers whether the device has an active network that reports itself connected, by asking the
 * system connectivity service.
 */
package com.selnevo.solaflex.activities.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection that is up.
 */
public class TestInternetConnection {

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives false instead of failing when the service is not available.
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Having no active network also counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
