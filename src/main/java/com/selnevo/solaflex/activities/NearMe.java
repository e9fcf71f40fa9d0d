/*
 * Shows the facilities near the device's last known position as a list whose rows open in Google
 * Maps. onResume asks for fine location permission when needed and reads the last location from
 * the fused provider. It hands the location to AsyncLocationControl, which waits up to 15 seconds
 * for nonzero coordinates and then builds the nearby-request URL for AsyncListViewLoader. That
 * loader downloads and parses the JSON off the main thread. It then fills the adapter from
 * lStudio, opens a single result straight in Maps when the skip extra is set, or shows the
 * server's Title/Message dialog. Colors, site and mobile number come from a SharedPreferences file
 * named after the package.
 */
package com.selnevo.solaflex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.NearStudioAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.NearStudio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearMe extends AppCompatActivity {

    /**
     * Created empty in onCreate and bound to the list once; later results are pushed into it with
     * setItemList.
     */
    private NearStudioAdapter adpt;
    private ListView lvStudios;
    /**
     * Rebuilt as a new empty list on every onResume that looks up the location, so each fetch
     * starts from zero rows.
     */
    private List<NearStudio> lStudio;
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;
    private SharedPreferences prefs = null;
    /**
     * When true and the server returns exactly one facility, that facility opens directly in Maps
     * instead of the list; it is cleared after the first use.
     */
    private boolean skip = false;
    /**
     * Name of the SharedPreferences file, the packageName string plus ".save", shared with
     * whatever code writes the colors, site and number read here.
     */
    private String filename = null;
    /**
     * Set once the permission request is refused; from then on onResume no longer asks for a
     * location.
     */
    private boolean permissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_me);
        // Get current activity title and skip flag
        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("title");
        skip = intent.getBooleanExtra("skip", false);

        // onRequestPermissionsResult and AsyncLocationControl.onPostExecute read prefs later, so
        // it must be set here before any lookup starts.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        //  Read preferences to get App Text color and Top Bar color
        String color = prefs.getString("AppTextColor", "");
        String topBarColor = prefs.getString("AppTopBarColor", "");
        // Set Toolbar text color and title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { // could be null because not implemented in manifest
            //  Set Top Bar Color
            if (topBarColor.length() > 0) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as "blue1", so the stored value must be a valid color string.
                ColorDrawable newColor = new ColorDrawable(Color.parseColor(topBarColor));
                actionBar.setBackgroundDrawable(newColor);
            }
            // Set Label Color (label is the action bar title)
            if (color.length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The stored color string is inserted into the font tag as it stands, so
                    // "#FF0000" gives a red title; API 24 and up need the flags argument, older
                    // versions use the one-argument form.
                    actionBar.setTitle(Html.fromHtml("<font color=" + color + ">" + strTitle + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionBar.setTitle(Html.fromHtml("<font color=" + color + ">" + strTitle + "</font>"));
                }
            } else {
                actionBar.setTitle(strTitle);
            }
        } else {
            // No action bar, set the activity title instead
            setTitle(strTitle);
        }

        // Initialize our adpt with an empty list for the start
        adpt = new NearStudioAdapter(new ArrayList<NearStudio>(), this);

        lvStudios = findViewById(R.id.lvReaders);
        lvStudios.setAdapter(adpt);

        //  Color view background
        RelativeLayout vw = findViewById(R.id.NearMe);
        vw.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

        // onResume also creates this client if it is still null, so a lookup never runs without
        // one.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced: MainActivity is started and super is not called,
        // so this activity is not finished here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("NearMe", "onResume()");
        // Once permission was refused, resuming does nothing, which keeps the permission dialog
        // and the denial alert from reappearing in a loop.
        if (!permissionDenied) {
            lStudio = new ArrayList<NearStudio>();
            if(fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            }
            getLastLocation();
        }
    }

    /**
     * Either asks for permission and returns, or reads the cached last location asynchronously and
     * starts AsyncLocationControl with it. If the provider reports no location (null), nothing
     * further happens and the list stays empty.
     */
    private void getLastLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23; below that the permission is
            // granted at install time, so the else branch at the bottom reads the location
            // directly.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1000 must match the check in onRequestPermissionsResult. On grant
                // nothing is done there; the next onResume calls this method again, and the check
                // then passes.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }
            else
            {
                fusedLocationClient
                    .getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Stored in the field so the callback can pass it on; the background
                            // task reads its coordinates from this same object.
                            lastLocation = location;

                            if (lastLocation != null) {
                                new AsyncLocationControl().execute(lastLocation);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
            else
            {
                fusedLocationClient
                    .getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            lastLocation = location;

                            if (lastLocation != null) {
                                new AsyncLocationControl().execute(lastLocation);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
            }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the denial case is handled: an empty grantResults array, as when the request is
        // interrupted, also counts as denied.
        if (requestCode == 1000) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionDenied = true;
                // The message text comes from preferences; if the key is missing the alert shows
                // an empty message but still offers the Ok button.
                String errorMessage = prefs.getString("PositionDeniedForever", "");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(errorMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog cannot be cancelled, so Ok is the only way out and
                                // always leads to MainActivity.
                                Intent intent = new Intent(NearMe.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * First step of the chain: shows a "fetching position" progress dialog, waits for usable
     * coordinates in the background, then builds the request URL and starts AsyncListViewLoader on
     * the main thread.
     */
    private class AsyncLocationControl extends AsyncTask<Location, Void, Void> {
        private Double gpsLat, gpsLong;
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(NearMe.this)
                    .setTitle(getString(R.string.fetchingPosition))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();

            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Location... locations) {
            // Only the first Location passed to execute is used.
            gpsLat = locations[0].getLatitude();
            gpsLong = locations[0].getLongitude();
            Long startTime = Calendar.getInstance().getTimeInMillis();

            // do the while loop until (lat and long) are different from 0 or 15 seconds passed
            while ((gpsLat == 0.0) && (gpsLong == 0.0) && (Calendar.getInstance().getTimeInMillis() - startTime) < 15000) {
                try {
                    Thread.sleep(1000);     // sleep 1 seconds
                    gpsLat = locations[0].getLatitude();
                    gpsLong = locations[0].getLongitude();
                } catch (InterruptedException e) {
                    // An interrupt only skips that re-read; the loop keeps going until the time
                    // limit.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the next task shows its own progress dialog, so only
            // one is visible at a time.
            selnevoProgressDialog.dismiss();
            //  Get site and mobile number from preferences
            String site = prefs.getString("site", "");
            String mobile = prefs.getString("number", "");
            String theSite;
            // Get site information
            if (site.length() > 0)
                theSite = site;
            else
                theSite = getResources().getString(R.string.siteUrl);
            //  Compose the URL for nearby places
            final String baseUrl = "https://" + theSite + "/api/mobile.php?resource=nearby&gpslat=" + gpsLat + "&gpslong=" + gpsLong + "&mobile=" + Uri.encode(mobile) + "&source=find";
            //  Launch request for nearby places
            new AsyncListViewLoader().execute(baseUrl);

        }
    }

    /**
     * Second step: downloads the nearby-places JSON in the background and on the main thread turns
     * it into list rows, a direct Maps launch or a server message dialog.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, JSONObject> {
        private Double gpsLat[] = new Double[40], gpsLong[] = new Double[40];
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPostExecute(JSONObject jobj) {
            String mTitle = "", mMessage = "";
            JSONArray jarr;
            JSONObject facility = null;

            super.onPostExecute(jobj);
            //  Dismiss progress dialog
            selnevoProgressDialog.dismiss();
            //  Do we have information ?
            if (jobj != null) {
                if (jobj.has("Facilities")) {
                    try {
                        jarr = jobj.getJSONArray("Facilities");
                        for (int i = 0; i < jarr.length(); i++) {
                            facility = jarr.getJSONObject(i);
                            // Each facility must have all four keys; a missing key or a
                            // non-numeric coordinate throws, ends the loop and skips the adapter
                            // update below. Distance is shown as text with " km" appended, e.g.
                            // "2.4" becomes "2.4 km".
                            lStudio.add(new NearStudio(facility.getString("ReadergroupName"),
                                                        facility.getString("Distance")+" km",
                                                        facility.getDouble("GpsLat"),
                                                        facility.getDouble("GpsLong")));
                        }
                        // Skip applies only when exactly one facility came back; with zero or
                        // several the list is shown, even if empty.
                        if((lStudio.size() == 1) && skip) {
                            // Cleared before leaving, so that when the user comes back and
                            // onResume fetches again, the list is shown instead of jumping to Maps
                            // a second time.
                            skip = false;
                            NearStudio studio = lStudio.get(0);
                            // Commas in the coordinate text are turned into dots, so "47,5"
                            // becomes "47.5" and the comma is left only as the separator between
                            // latitude and longitude in the query.
                            String map = "https://www.google.com/maps/search/?api=1&query=" + studio.getGpsLat().replace(",", ".") + "," + studio.getGpsLong().replace(",", ".");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                            startActivity(intent);
                        } else {
                            // lStudio is the list built for this fetch in onResume, so the rows
                            // replace whatever the adapter showed before.
                            adpt.setItemList(lStudio);
                            adpt.notifyDataSetChanged();

                            lvStudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The click handler reads the adapter, which keeps the rows shown
                                    // until a new request succeeds.
                                    NearStudio studio = adpt.getItem(position);
                                    String map = "https://www.google.com/maps/search/?api=1&query=" + studio.getGpsLat().replace(",", ".") + "," + studio.getGpsLong().replace(",", ".");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // If only one of Title or Message is present, the other is left empty.
                    if (jobj.has("Title") || jobj.has("Message")) {
                        try {
                            mTitle = jobj.optString("Title");
                            mMessage = jobj.optString("Message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Build dialogue
                        AlertDialog.Builder builder = new AlertDialog.Builder(NearMe.this);
                        builder.setTitle(mTitle);
                        builder.setMessage(mMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(NearMe.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(NearMe.this)
                    .setTitle(getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();

            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jobj = null;
            String jsonStr = null;

            // A null or empty URL skips the network work and returns null.
            if ((strings[0] != null) && (strings[0].length() >= 1)) {
                try {
                    URL url = new URL(strings[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        // The stream is read fully into a string before parsing;
                        // InputStreamToString does the reading.
                        jsonStr = new InputStreamToString().convertStreamToString(in);
                        in.close();
                        if (jsonStr != null) {
                            try {
                                // Malformed JSON is logged and jobj stays null, which is then
                                // returned as if no data had arrived.
                                jobj = new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                            return jobj;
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
            // Reached after any URL, I/O or reading failure, so onPostExecute gets null in every
            // error case.
            return null;
        }
    }
}
