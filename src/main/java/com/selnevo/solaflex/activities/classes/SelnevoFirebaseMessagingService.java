/*
 * Handles Firebase Cloud Messaging callbacks. A data message is turned into a JSON object and
 * shown as a system notification. A refreshed registration token is saved to the app's preferences
 * and reported to the server. Both paths read the same preferences file, named from the
 * packageName resource plus ".save", for the stored number and site host, and fall back to the
 * siteUrl resource when no site is stored.
 */
package com.selnevo.solaflex.activities.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.DisplayUrl;
import com.selnevo.solaflex.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class SelnevoFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "on message received");
        // A message with an empty data map is only logged; title and message come from the data
        // payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData().toString());
            Map<String, String> params = remoteMessage.getData();

            try {
                // JSONObject wraps the string map so the values can be read with getString; any
                // failure is logged and the message is dropped.
                JSONObject object = new JSONObject(params);
                sendPushNotification(object);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    //this method will display the notification
    //We are passing the JSONObject that is received from
    //firebase cloud messaging
    private void sendPushNotification(JSONObject object) {
        //optionally we can display the json into log
        Log.d(TAG, "Notification JSON " + object.toString());
        try {
            //getting the json data
            String title = object.getString("title");
            String message = object.getString("message");

            SelnevoNotificationManager mNotificationManager = new SelnevoNotificationManager(getApplicationContext());

            SharedPreferences userPrefs = getSharedPreferences(getString(R.string.packageName)+".save", MODE_PRIVATE);
            String number = userPrefs.getString("number", "");
            String site = userPrefs.getString("site", "");
            if (site == null || site.length() <= 0)
                site = getResources().getString(R.string.siteUrl);

            Intent i;

            // A saved number opens the notification log page for that number in DisplayUrl, for
            // example .../notification-log/mobile/123 for number 123; otherwise tapping opens
            // MainActivity.
            if (number.length() > 0) {
                i = new Intent(getApplicationContext(), DisplayUrl.class);
                i.putExtra("url", "https://"+site+"/mobile-page/notification-log/mobile/"+number);
            } else {
                i = new Intent(getApplicationContext(), MainActivity.class);
            }

            mNotificationManager.showNotification(title, message, i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d("FireBase", "Refreshed token received");

        SharedPreferences userPrefsGet = getSharedPreferences(getString(R.string.packageName)+".save", MODE_PRIVATE);
        SharedPreferences.Editor userPrefsSet = userPrefsGet.edit();

        // The token is saved before the server call, so it stays stored even when the request
        // fails.
        userPrefsSet.putString("FireBaseToken", refreshedToken);
        userPrefsSet.apply();

        String number = userPrefsGet.getString("number", "");
        String res="";
        String site = userPrefsGet.getString("site", "");

        if (site.length() > 0) {
            res = "https://" + site;
        } else {
            res = "https://" + getResources().getString(R.string.siteUrl);
        }
        // base keeps only the scheme and host, so the logged URL below leaves out the number and
        // the token.
        String base = res;

        try {
            // The token is URL-encoded as UTF-8 and the number is appended as stored; if encoding
            // throws, the raw token is sent with noencoding=true added.
            res+="/api/mobile.php?resource=updateapptoken&mobile="+number+"&token="+ URLEncoder.encode(refreshedToken, "UTF-8");
        } catch (Exception e) {
            res+="/api/mobile.php?resource=updateapptoken&mobile="+number+"&token="+refreshedToken+"&noencoding=true";
        }
        Log.d("Request URL", base + "/api/mobile.php?resource=updateapptoken");

        try {

            // A plain GET whose response body is only logged; URL and IO errors are printed and
            // otherwise ignored.
            URL url = new URL(res);
            URLConnection connection = url.openConnection();
            InputStream response = new BufferedInputStream(connection.getInputStream());

            try {
                // Convert the InputStream into a string
                String result = null;

                result = new InputStreamToString().convertStreamToString(response);
                response.close();

                // Display the response buffer.
                if (result != null) {
                    Log.d("Received Data", result);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
