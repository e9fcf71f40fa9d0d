/*
 * Acts as the start screen. Each time it resumes, it obtains a Firebase messaging token and
 * reports the app version, Android release, language and stored token to the server's
 * startinformation endpoint. AsyncJSONRequest fetches and parses the reply off the main thread.
 * Its onPostExecute saves colors, the heading, the side menu, the unread flag and the mobile
 * number into the shared preferences file that DefaultEvent also reads, then opens the start page
 * in DisplayUrl. Without a connection or a usable reply, a dialog closes this screen.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private String siteUrl;
    private String versionName;
    private String appToken;
    private String phone;

    @Override
    public void onBackPressed()
    {
        // finishAffinity, available from API 16 (Jelly Bean), also finishes the activities of this
        // task beneath this one; older versions only finish this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else
            finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which onResume calls later; the
        // support action bar is also hidden, so the screen shows no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // read local values
        String filename = getString(R.string.packageName) + ".save";
        // The file name matches the one DefaultEvent opens, so everything saved here is shared
        // with it.
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        // This resume's request uses the token stored on an earlier run; a fresh token from the
        // listener below may arrive after the URL is built.
        appToken = prefs.getString("FireBaseToken", "");

        FirebaseApp.initializeApp(MainActivity.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the previously stored token is kept. On success both the field and
                // the stored "FireBaseToken" are updated, so a later onPostExecute or the next
                // resume uses the new value.
                if (!task.isSuccessful()) {
                    Log.w("NO TOKEN HERE", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new token
                try {
                    appToken = task.getResult();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FireBaseToken", appToken);
                    editor.apply();
                }
                catch (Exception fcmnotrecieved) {
                    fcmnotrecieved.printStackTrace();
                }
            }
        });

        // The empty layout is set on every resume; this screen only shows dialogs and hands off to
        // DisplayUrl.
        setContentView(R.layout.empty_view);

        // An empty or missing "site" preference falls back to the siteUrl string resource.
        if ( (siteUrl = prefs.getString("site", "")) == null || siteUrl.length() <= 0 )
            siteUrl = getResources().getString(R.string.siteUrl);

        // Reset on each resume; it stays empty if the package lookup fails, and the empty value is
        // then sent in both URLs.
        versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TestInternetConnection tic = new TestInternetConnection();
        if (tic.isConnected(this)) {

            String url = "https://" + siteUrl + "/api/mobile.php?resource=startinformation&appversion=" + versionName;
                    // What version of android and what language is the app?
            url = url + "&extras=true&phone=";

            phone = "Android";
            try
            {
                // The platform and release combine into a value such as "Android 12", which
                // URLEncoder turns into "Android+12". The encoded form is stored as "PhoneModel"
                // and used in this URL and later in the start-page path.
                phone = phone + " " + android.os.Build.VERSION.RELEASE;
                phone = URLEncoder.encode(phone, "UTF-8");

                // Save the phone info
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PhoneModel", phone);
                editor.apply();
            }
            catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }

            url = url + phone + "&language=" + getString(R.string.language) + "&apptoken=" + appToken;

            new AsyncJSONRequest().execute(url);
        } else {
            // Without a connection, confirming the dialog finishes this activity; being
            // non-cancelable, the dialog cannot be dismissed any other way.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(getString(R.string.applicationRequiresInternet));
            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.closingApplication))
                    .setCancelable(false)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            MainActivity.this.finish();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        }
    }

    /**
     * Fetches the start information as one JSON object and acts on it on the main thread.
     */
    private class AsyncJSONRequest extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            if ( result != null) {

                // To save some values for later use (global settings)
                SharedPreferences.Editor editor = prefs.edit();

                String encodedAppTokenStr = "";

                // check result and get AppButtonColor
                try {
                    // Each optional key is copied only when present, so a key missing from the
                    // reply leaves its earlier stored value in place.
                    if (result.has("AppButtonColor")) {
                        editor.putString("AppButtonColor", result.getString("AppButtonColor"));
                    }

                    // check result and get AppButtonBorderColor
                    if (result.has("AppButtonBorderColor")) {
                        editor.putString("AppButtonBorderColor", result.getString("AppButtonBorderColor"));
                    }

                    // check result and get AppButtonClickColor
                    if (result.has("AppButtonClickColor")) {
                        editor.putString("AppButtonClickColor", result.getString("AppButtonClickColor"));
                    }

                    // check result and get AppButtonDisabledColor
                    if (result.has("AppButtonDisabledColor")) {
                        editor.putString("AppButtonDisabledColor", result.getString("AppButtonDisabledColor"));
                    }

                    // check result and get AppTextColor
                    if (result.has("AppTextColor")) {
                        editor.putString("AppTextColor", result.getString("AppTextColor"));
                    }

                    // check result and get AppOutlineTextColor
                    if (result.has("AppOutlineTextColor")) {
                        editor.putString("AppOutlineTextColor", result.getString("AppOutlineTextColor"));
                    }

                    // check result and get AppTopBarColor
                    if (result.has("AppTopBarColor")) {
                        editor.putString("AppTopBarColor", result.getString("AppTopBarColor"));
                    }

                    // check result and get AppSpecialButtonColor
                    if (result.has("AppSpecialButtonColor")) {
                        editor.putString("AppSpecialButtonColor", result.getString("AppSpecialButtonColor"));
                    }

                    // check result and get AppSpecialButtonBorderColor
                    if (result.has("AppSpecialButtonBorderColor")) {
                        editor.putString("AppSpecialButtonBorderColor", result.getString("AppSpecialButtonBorderColor"));
                    }

                    // check result and get AppSpecialButtonClickColor
                    if (result.has("AppSpecialButtonClickColor")) {
                        editor.putString("AppSpecialButtonClickColor", result.getString("AppSpecialButtonClickColor"));
                    }

                    // check result and get StartPageHeading
                    if (result.has("StartPageHeading")) {
                        editor.putString("StartPageHeading", result.getString("StartPageHeading"));
                    } else {
                        // StartPageHeading is always written, falling back to the app name, so the
                        // title read below is never missing.
                        editor.putString("StartPageHeading", MainActivity.this.getString(R.string.app_name));
                    }

                    if (result.has("sideMenu")) {
                        // The side menu is stored as the JSON array's text under "SideMenu";
                        // getJSONArray throws if the value is not an array.
                        editor.putString("SideMenu", result.getJSONArray("sideMenu").toString());
                    }

                    // Only a value whose string form is exactly "1" sets the flag; anything else,
                    // including a missing key, stores false, so each successful reply resets the
                    // flag.
                    if ( result.has("UnreadMessages") && result.getString("UnreadMessages").equals("1") ) {
                        editor.putBoolean("UnreadMessages", true);
                    } else {
                        editor.putBoolean("UnreadMessages", false);
                    }

                    if ( result.has("Mobile") ) {
                        // The "number" key written here is the mobile number that DefaultEvent
                        // requires before sending an update.
                        editor.putString("number", result.getString("Mobile"));
                    }

                    // apply updates the in-memory preferences at once, so the heading read a few
                    // lines below already sees the value written above.
                    editor.apply();

                    /*
                     *  Set the url and display it
                     */
                    Intent intent = new Intent(MainActivity.this, com.selnevo.solaflex.activities.DisplayUrl.class);

                    // An empty token, or one that fails to encode, yields an empty apptoken path
                    // segment.
                    if ( appToken.length() > 0) {
                        try {
                            encodedAppTokenStr = URLEncoder.encode(appToken, "UTF-8");
                        } catch (Exception e) {
                            encodedAppTokenStr = "";
                        }
                    }
                    // Phone, version and token become path segments of the start page; phone was
                    // already URL-encoded in onResume.
                    intent.putExtra("url", "https://" + siteUrl + "/app-menu/start/Header/0/phone/" + phone + "/appversion/" + versionName + "/apptoken/" + encodedAppTokenStr);
                    intent.putExtra("title", prefs.getString("StartPageHeading", MainActivity.this.getString(R.string.app_name)));
                    startActivity(intent);

                } catch (JSONException e){
                    // A JSONException from any read above lands here before apply, so nothing from
                    // this reply is saved and no page is opened.
                    e.printStackTrace();
                }
            } else {
                // No readable reply: the user is told so, and the dialog closes this screen as offline.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.noResponse))
                        .setMessage(getString(R.string.noResponseAtAll))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.finish();
                            }
                        })
                        .create().show();
            }
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Returns the parsed object, or null when the URL is empty or malformed, the
            // connection or stream fails, the body is null, or conversion throws.
            JSONObject result = null;
            if(urls[0]!=null && urls[0].length() >= 1){
                URL url;
                try {
                    url = new URL(urls[0]);


                    /* Open a connection to that URL. */
                    URLConnection ucon;
                    try {
                        ucon = url.openConnection();


                        /* Define InputStreams to read from the URLConnection. */

                        InputStream is = new BufferedInputStream(ucon.getInputStream());


                        InputStreamToString its = new InputStreamToString();
                        try {
                            String apiDataString = its.convertStreamToString(is);
                            is.close();
                            if(apiDataString == null){
                                return null;
                            }

                            try {
                                result = new JSONObject(apiDataString);

                            } catch (JSONException e) {
                                // A reply that is not valid JSON returns null, and onPostExecute
                                // then says there was no response.
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();

                }
            }
            return result;
        }
    }

}
