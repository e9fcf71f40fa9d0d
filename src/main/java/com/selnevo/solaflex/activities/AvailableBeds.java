/*
 * Shows which beds are free now or later, using tilde-separated text fetched from a server API.
 * onCreate colours the action bar from saved preferences and checks connectivity. It then builds
 * the request URL from the stored site (or the built-in siteUrl), the stored phone number and an
 * optional readergroup extra, and starts AsyncListViewLoader. The loader shows a blocking progress
 * dialog, downloads on a background thread, then parses the text on the UI thread into NearStudio
 * rows for the adapter made in onCreate. Each failure path ends in a non-cancelable dialog whose
 * OK button starts MainActivity.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.NearStudioAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.NearStudio;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AvailableBeds extends AppCompatActivity {

    private ListView lvRooms;
    /**
     * Starts with an empty list; onPostExecute swaps in the parsed rows once the response arrives.
     */
    private NearStudioAdapter adpt;
    /**
     * SharedPreferences file name, built in onCreate as the packageName string plus ".save"; prefs
     * holds the opened file.
     */
    private String filename = null;
    private SharedPreferences prefs;

    /**
     * Starts MainActivity instead of the default back navigation; super.onBackPressed is not
     * called, so this screen is not finished here.
     */
    @Override
    public void onBackPressed() {
        // do something on back.
        Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_beds);

        // The adapter is attached before the load starts, so onPostExecute always has a list view
        // to fill.
        adpt = new NearStudioAdapter(new ArrayList<NearStudio>(), this);
        lvRooms = findViewById(R.id.lvReaders);
        lvRooms.setAdapter(adpt);

        // top bar
        filename = getString(R.string.packageName)+".save";
        // Both colour keys read as empty when never saved, and empty means the default theme look
        // is kept.
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");
        if (ab != null) {
            if (AppTopBarColor.length() > 0) {
                // Color.parseColor throws IllegalArgumentException on a string it does not
                // recognise, so the stored value must be a form it accepts, such as #RRGGBB.
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            }
            if (AppTextColor.length() > 0) {
                // The two-argument fromHtml exists from API 24; older devices use the one-argument
                // form. The colour is set through a font tag wrapped around the title.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    ab.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineAvailableBeds) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ab.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineAvailableBeds) + "</font>"));
                }
            } else {
                ab.setTitle(getString(R.string.tvAppHeadlineAvailableBeds));
            }
        } else {
            // Without a support action bar only the plain title is set, and no colours apply.
            setTitle(getString(R.string.tvAppHeadlineAvailableBeds));
        }

        //check Internet connection
        TestInternetConnection tic = new TestInternetConnection();
        Boolean connected = tic.isConnected(AvailableBeds.this);
        // When offline, no request is made and the dialog below is shown instead.
        if (connected) {
            // get readergroup
            int readergroup = getIntent().getIntExtra("readergroup", 0);

            // The readergroup extra defaults to 0 when absent, and 0 means the readergroup
            // parameter is left out of the query.
            if (readergroup != 0) {
                String site = prefs.getString("site", "");
                String mobile = prefs.getString("number", "");

                // A non-empty "site" preference replaces the built-in siteUrl host; mobile is the
                // stored "number", or empty, and is appended as is.
                if (site.length() > 0) {
                    AsyncListViewLoader asyncListViewLoader = new AsyncListViewLoader();
                    // Do ASync
                    asyncListViewLoader.execute("https://" + site + "/api/solapp.php?resource=availablebeds&readergroup=" + readergroup + "&mobile=" + mobile);
                } else {
                    AsyncListViewLoader asyncListViewLoader = new AsyncListViewLoader();
                    // Do ASync
                    asyncListViewLoader.execute("https://" + getResources().getString(R.string.siteUrl) + "/api/solapp.php?resource=availablebeds&readergroup=" + readergroup + "&mobile=" + mobile);
                }
            } else {
                String site = prefs.getString("site", "");
                String mobile = prefs.getString("number", "");

                if (site.length() > 0) {
                    AsyncListViewLoader asyncListViewLoader = new AsyncListViewLoader();
                    // Do ASync
                    asyncListViewLoader.execute("https://" + site + "/api/solapp.php?resource=availablebeds&mobile=" + mobile);
                } else {
                    AsyncListViewLoader asyncListViewLoader = new AsyncListViewLoader();
                    // Do ASync
                    asyncListViewLoader.execute("https://" + getResources().getString(R.string.siteUrl) + "/api/solapp.php?resource=availablebeds&mobile=" + mobile);
                }
            }
        } else {
            // Back and outside touches can't close this dialog; OK is the only way out, and it
            // opens MainActivity.
            AlertDialog.Builder errNoInternet = new AlertDialog.Builder(this);
            errNoInternet.setTitle(getString(R.string.internetAccessRequired));
            errNoInternet.setMessage(getString(R.string.returningStart));
            errNoInternet.setCancelable(false);
            errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog alert = errNoInternet.create();
            alert.show();
        }

        // background
        RelativeLayout rlBackground = findViewById(R.id.RelativeLayoutAvailableBeds);
        // Runs after the connectivity branch, so the background is set both online and offline.
        rlBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    //Create AsyncTask
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(AvailableBeds.this).setTitle(getString(R.string.fetchingInformation))
                    .setView(R.layout.selnevo_progress_dialog).create();
            // Non-cancelable, so the screen stays blocked until the request ends one way or
            // another.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used; a null or empty URL yields null, which
            // onPostExecute reports as invalidResponse.
            if (params[0] != null) {
                if (params[0].length() >= 1) {
                    try {
                        URL url = new URL(params[0]); // here is your URL path

                        // Runs on the background thread, where blocking network I/O is allowed.
                        URLConnection urlConnection = url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        try {
                            String response = new InputStreamToString().convertStreamToString(in);
                            in.close();
                            if (response != null) {
                                return response;
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            // A conversion failure is printed and falls through to the final
                            // return null.
                            e.printStackTrace();
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached on empty input or after any caught exception.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed first, so every branch below, list or error dialog, starts with the
            // progress dialog gone.
            selnevoProgressDialog.dismiss();

            if (response != null) {
                List<NearStudio> listIteams = new ArrayList<NearStudio>();
                // Field 0 must be "availablebeds" and field 1 "OK", then bed data follows in
                // groups of three. String.split drops trailing empty fields, so a trailing "~"
                // adds no element.
                String[] ServerPhoneInfoAnswer = response.split("~");

                // Fewer than two fields means there is no header to check, which gives the
                // invalidResponse dialog.
                if (ServerPhoneInfoAnswer.length >= 2) {
                    // OK
                    if (ServerPhoneInfoAnswer[0].contentEquals("availablebeds") && ServerPhoneInfoAnswer[1].contentEquals("OK")) {
                        // Exactly two fields is a valid header with no beds, which shows
                        // informationMissing rather than an empty list.
                        if (ServerPhoneInfoAnswer.length > 2) {
                            // The body adds 2 and the header adds 1, so i advances by three per
                            // bed: [i] is not read, [i+1] is the name and [i+2] the wait. For
                            // fields availablebeds,OK,a,Bed%201,0,b,Bed%202,5 (length 8), i=2
                            // reads 3 and 4, i=5 reads 6 and 7, and i=8 stops because 11>8. An
                            // incomplete final group is skipped.
                            for (int i = 2; i+3 <= ServerPhoneInfoAnswer.length; i++) {
                                // trim
                                ServerPhoneInfoAnswer[i+1] = ServerPhoneInfoAnswer[i+1].trim();

                                // UTF-8
                                try {
                                    // Decodes %XX escapes and '+' as space; if decoding throws,
                                    // the trimmed raw text is kept.
                                    ServerPhoneInfoAnswer[i+1] = URLDecoder.decode(ServerPhoneInfoAnswer[i+1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // add to list
                                if (ServerPhoneInfoAnswer[i+2].equals("0")) {
                                    listIteams.add(new NearStudio(ServerPhoneInfoAnswer[i+1],
                                            getString(R.string.availableNow)));
                                } else {
                                    listIteams.add(new NearStudio(ServerPhoneInfoAnswer[i+1],
                                            getString(R.string.availableInPart1)+ServerPhoneInfoAnswer[i+2]+
                                                    getString(R.string.availableInPart2)));
                                }

                                // next
                                i += 2;
                            }
                            // The whole list is replaced once, after the loop, and then the view
                            // is redrawn.
                            adpt.setItemList(listIteams);
                            adpt.notifyDataSetChanged();
                        } else {
                            AlertDialog.Builder errNoInternet = new AlertDialog.Builder(AvailableBeds.this);
                            errNoInternet.setTitle(getString(R.string.informationMissing));
                            errNoInternet.setMessage(getString(R.string.returningStart));
                            errNoInternet.setCancelable(false);
                            errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                            AlertDialog alert = errNoInternet.create();
                            alert.show();
                        }
                    } else {
                        // error
                        AlertDialog.Builder errNoInternet = new AlertDialog.Builder(AvailableBeds.this);
                        errNoInternet.setTitle(getString(R.string.informationMissing));
                        errNoInternet.setMessage(getString(R.string.returningStart));
                        errNoInternet.setCancelable(false);
                        errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog alert = errNoInternet.create();
                        alert.show();
                    }
                } else {
                    // Fewer than two fields is treated as unreadable.
                    AlertDialog.Builder errNoInternet = new AlertDialog.Builder(AvailableBeds.this);
                    errNoInternet.setTitle(getString(R.string.invalidResponse));
                    errNoInternet.setMessage(getString(R.string.returningStart));
                    errNoInternet.setCancelable(false);
                    errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = errNoInternet.create();
                    alert.show();
                }
            } else {
                // Null means the download failed, the URL was empty, or conversion threw.
                AlertDialog.Builder errNoInternet = new AlertDialog.Builder(AvailableBeds.this);
                errNoInternet.setTitle(getString(R.string.invalidResponse));
                errNoInternet.setMessage(getString(R.string.returningStart));
                errNoInternet.setCancelable(false);
                errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(AvailableBeds.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog alert = errNoInternet.create();
                alert.show();
            }
        }
    }
}
