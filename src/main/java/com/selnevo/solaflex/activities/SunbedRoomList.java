/*
 * Lists the rooms returned by the server and opens Products with the reader ID of the room the
 * user taps. onCreate colours the action bar from saved preferences, checks for an internet
 * connection and builds the request URL from preferences and an optional reader group in the
 * intent. It then starts AsyncListViewLoader, which shows a progress dialog, downloads the
 * response off the UI thread and parses it on the UI thread. The response is a "~"-separated
 * header "rooms", "OK" followed by ID and name pairs, which fill lReader for the adapter. When
 * exactly one room is returned, Products opens at once, and each failure path shows a dialog that
 * leads to MainActivity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.ReaderAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Reader;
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

public class SunbedRoomList extends AppCompatActivity {

    /**
     * Filled only in onPostExecute, then used both as the adapter's item list and by the click
     * listener. Because of this, a list position always maps to the same Reader.
     */
    private List<Reader> lReader;
    private ReaderAdapter adpt;
    private ListView lvRooms;
    private SharedPreferences prefs;
    private String filename = null;



    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SunbedRoomList.this, MainActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunbed_room_list);

        // Name of the private SharedPreferences file that holds the colours, site and number read
        // in onCreate.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // Empty string is the "not set" default; the length checks below skip the colour when it
        // is missing.
        String appTopBarColor = prefs.getString("AppTopBarColor", "");

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            String appTextColor = prefs.getString("AppTextColor", "");

            if (appTopBarColor.length() > 0) {

                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it cannot parse.
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));

            }
            if (appTextColor.length() > 0) {

                // Html.fromHtml with a mode flag exists from API 24; older versions use the
                // single-argument form. Both wrap the title in a font tag carrying the saved
                // colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBar.setTitle(Html.fromHtml("<font color="
                            + appTextColor + ">"
                            + getString(R.string.tvAppHeadlineSunbedRoomList)
                            + "</font>",Html.FROM_HTML_MODE_LEGACY));
                }
                else {
                    actionBar.setTitle(Html.fromHtml("<font color="
                            + appTextColor + ">"
                            + getString(R.string.tvAppHeadlineSunbedRoomList)
                            + "</font>"));
                }
            }
            else {
                actionBar.setTitle(getString(R.string.tvAppHeadlineSunbedRoomList));
            }

        }
        else {
            setTitle(getString(R.string.tvAppHeadlineSunbedRoomList));
        }

        // The adapter starts empty; the rows appear only when onPostExecute sets lReader on it.
        adpt = new ReaderAdapter(new ArrayList<Reader>(),this);
        lvRooms = findViewById(R.id.lvReaders);
        lvRooms.setAdapter(adpt);
        lReader = new ArrayList<Reader>();

        final TestInternetConnection testInternetConnection = new TestInternetConnection();
        // Connectivity is checked once here; without a connection no request is made and the
        // dialog below is shown instead.
        final Boolean internetConnectionIsAvailable = testInternetConnection.isConnected(SunbedRoomList.this);



        if(internetConnectionIsAvailable)
        {

            Intent intent = getIntent();
            // 0 means no reader group, in which case the readergroup parameter is left out of the
            // query.
            int readerGroup = intent.getIntExtra("readergroup", 0);
            String site = prefs.getString("site", "");
            String Number = prefs.getString("number", "");

            // An empty saved site falls back to the site URL string resource.
            if(site.length() <= 0)site = getResources().getString(R.string.siteUrl);

            if(readerGroup != 0) {

                // For readerGroup 3, the query becomes "resource=rooms&readergroup=3&mobile="
                // followed by the saved number, which is appended as stored.
                new AsyncListViewLoader().execute("https://" + site + "/api/solapp.php?resource=rooms&readergroup=" + readerGroup + "&mobile=" + Number);

            }
            else {

                new AsyncListViewLoader().execute("https://" + site + "/api/solapp.php?resource=rooms&mobile=" + Number);
            }



        }
        else {

            AlertDialog.Builder dlgAlertBuilder =
                    new AlertDialog.Builder(SunbedRoomList.this);

            dlgAlertBuilder.setTitle(getString(R.string.internetAccessRequiredForTask));
            dlgAlertBuilder.setMessage(getString(R.string.returningStart));
            dlgAlertBuilder.setCancelable(false);
            // The dialog cannot be cancelled, so its button is the only way out, and it opens
            // MainActivity.
            dlgAlertBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent =
                                    new Intent(SunbedRoomList.this, MainActivity.class);
                            startActivity(intent);

                        }
                    });
            AlertDialog dialog = dlgAlertBuilder.create();
            dialog.show();
        }

        RelativeLayout rl = findViewById(R.id.RelativeLayoutSunbedRoomList);
        // The background colour is set on every path, whether or not a request was started.
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

    }

    /**
     * AsyncTask order matters: onPreExecute creates and shows the progress dialog on the UI
     * thread, and doInBackground fetches the response text. onPostExecute then dismisses that same
     * dialog and parses the text, so onPostExecute depends on onPreExecute having set
     * selnevoProgressDialog.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {

        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            selnevoProgressDialog.dismiss();

            final String pRoomsResponse = result;

            // Starts as failed. A header present but not "rooms" then "OK" keeps the
            // informationMissing title; fewer than two fields switches the title to
            // invalidResponse.
            boolean bRoomsStartFailed = true;
            int failedTitle = R.string.informationMissing;

            if (pRoomsResponse != null) {

                // Example: "rooms~OK~12~Room%20A~15~Room+B" splits into six fields: header,
                // status, then the ID/name pairs (12, Room%20A) and (15, Room+B). String.split
                // drops trailing empty fields, so a closing "~" adds no element.
                String[] splittedRoomsResult = pRoomsResponse.split("~");
                int iSplittedResponseLength = splittedRoomsResult.length;



                if (iSplittedResponseLength >= 2) {

                    if (splittedRoomsResult[0].contentEquals("rooms") &&
                            splittedRoomsResult[1].contentEquals("OK")) {
                        bRoomsStartFailed = false;
                    }
                    else {
                        bRoomsStartFailed = true;
                    }
                }
                else {
                    bRoomsStartFailed = true;
                    failedTitle = R.string.invalidResponse;
                }



                if(bRoomsStartFailed) {

                    AlertDialog.Builder dlgAlertBuilder =
                            new AlertDialog.Builder(SunbedRoomList.this);

                    dlgAlertBuilder.setTitle(
                            getString(failedTitle));
                    dlgAlertBuilder.setMessage(getString(R.string.returningStart));
                    dlgAlertBuilder.setCancelable(false);
                    dlgAlertBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent =
                                            new Intent(SunbedRoomList.this, MainActivity.class);
                                    startActivity(intent);

                                }
                            });
                    AlertDialog dialog = dlgAlertBuilder.create();
                    dialog.show();

                }
                else {

                    // A length of exactly 2 means an OK header with no rooms, which is reported
                    // with the informationMissing dialog.
                    if (iSplittedResponseLength > 2) {
                        // Entries after the header come in pairs: reader ID, then URL-encoded name
                        for (int k = 2; k + 1 < iSplittedResponseLength; k += 2) {

                            // The loop condition k + 1 < length drops an ID that has no name after
                            // it. Names are trimmed before decoding, so surrounding whitespace
                            // such as a trailing newline is removed; decoding then turns "%20" and
                            // "+" into spaces.
                            splittedRoomsResult[k+1] = splittedRoomsResult[k+1].trim();

                            try {
                                splittedRoomsResult[k + 1] = URLDecoder.decode(splittedRoomsResult[(k + 1)], "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a standard charset on Java, so this catch is not
                                // expected to run; if it did, the name would stay undecoded.
                                e.printStackTrace();
                            }


                            lReader.add(new Reader(splittedRoomsResult[k],
                                    splittedRoomsResult[k + 1], false));
                        }

                        // With exactly one room, Products opens straight away with its ID, while
                        // the list behind it is still filled.
                        if (lReader.size() == 1) {
                            String readerID = lReader.get(0).getReaderID();

                            Intent intent = new Intent(SunbedRoomList.this,
                                    Products.class);
                            intent.putExtra("ID", readerID);
                            startActivity(intent);
                        }
                    } else {
                        AlertDialog.Builder dlgAlertBuilder =
                                new AlertDialog.Builder(SunbedRoomList.this);
                        dlgAlertBuilder.setTitle(getString(R.string.informationMissing));
                        dlgAlertBuilder.setMessage(getString(R.string.returningStart));
                        dlgAlertBuilder.setCancelable(false);
                        dlgAlertBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent =
                                                new Intent(SunbedRoomList.this, MainActivity.class);
                                        startActivity(intent);

                                    }
                                });
                        AlertDialog dialog = dlgAlertBuilder.create();
                        dialog.show();
                    }
                }

            } else {
                // A null result covers a null or empty URL, a malformed URL, an I/O error and a
                // failed stream conversion in doInBackground.
                AlertDialog.Builder dlgAlertBuilder =
                        new AlertDialog.Builder(SunbedRoomList.this);

                dlgAlertBuilder.setTitle(getString(R.string.invalidResponse));
                dlgAlertBuilder.setMessage(getString(R.string.returningStart));
                dlgAlertBuilder.setCancelable(false);
                dlgAlertBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent =
                                        new Intent(SunbedRoomList.this, MainActivity.class);
                                startActivity(intent);

                            }
                        });
                AlertDialog dialog = dlgAlertBuilder.create();
                dialog.show();
            }

            // Runs after every branch, so the adapter receives lReader even when it is empty after
            // a failure.
            adpt.setItemList(lReader);
            adpt.notifyDataSetChanged();

            // The listener looks up the tapped position in lReader, the same list just set on the
            // adapter.
            lvRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String readerID = lReader.get(position).getReaderID();

                    Intent intent = new Intent(SunbedRoomList.this, Products.class);
                    intent.putExtra("ID", readerID);
                    startActivity(intent);

                }
            });

        }

        protected void onPreExecute()
        {
            super.onPreExecute();

            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(SunbedRoomList.this)
                    .setTitle(getString(R.string.fetchingInformation))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();
            // The dialog cannot be dismissed by the user; only onPostExecute removes it.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {

            // A null or empty URL returns null, which onPostExecute reports as an invalid
            // response.
            if (params[0] == null || params[0].length() < 1) return null;

            try {

                // Perform HTTP Get on This URL and Read the response
                URL url = new URL(params[0]);

                // Open the connection
                URLConnection conn = url.openConnection();

                // getInputStream sends the request; a network failure or an HTTP error status
                // throws IOException, which ends in the null return below.
                InputStream in = new BufferedInputStream(conn.getInputStream());

                String response = null;
                try {
                    // Any exception during conversion returns null, the same as a network error.
                    response = new InputStreamToString().convertStreamToString(in);
                    in.close();

                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                if (response == null) return null;

                return response;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after a MalformedURLException or IOException has been logged.
            return null;
        }

    }

}
