/*
 * Shows the studios a user can pick, optionally limited to one supplier whose id arrives in the
 * launching intent, as a list loaded from the server. onCreate reads saved preferences for the
 * action-bar colours, the site host and the mobile number, builds the request URL and starts an
 * AsyncListViewLoader, or shows a closing dialog when there is no connection. The loader downloads
 * the text on a background thread, then on the UI thread splits it into id/name pairs that fill
 * lStudio and readergroups at the same indexes. That shared indexing lets a tapped list position,
 * or a lone studio, pass its reader group to SunbedRoomList.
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
import com.selnevo.solaflex.activities.adapters.StudioAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Studio;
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

public class SunbedStudioList extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * Built in onCreate from the packageName string resource plus ".save", so both list activities
     * open the same preferences file.
     */
    private String filename = null;
    private ListView lvStudios;
    private List<Studio> lStudio;
    private StudioAdapter adpt;
    /**
     * Reader group ids kept parallel to lStudio: the studio at list position i has
     * readergroups[i]. A successful parse replaces the 20-slot array made in onCreate with one
     * sized to the response.
     */
    private int readergroups[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_studios);
        filename = this.getString(R.string.packageName)+".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);

        // An empty default means "not configured"; both colours are checked by length before use
        // instead of being parsed.
        String AppTopBarColor = prefs.getString("AppTopBarColor","");
        String AppTextColor = prefs.getString("AppTextColor","");

        ActionBar ab = this.getSupportActionBar();
        if(ab != null) {
            if(AppTopBarColor.length() > 0) {
                // Color.parseColor needs a colour string such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse.
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            }
            if(AppTextColor.length() > 0) {
                // The two-argument Html.fromHtml with a mode flag exists only from API 24 (N);
                // older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ab.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineSunbedStudioList) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ab.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineSunbedStudioList) + "</font>"));
                }
            } else {
                ab.setTitle(getString(R.string.tvAppHeadlineSunbedStudioList));
            }
        } else {
            setTitle(getString(R.string.tvAppHeadlineSunbedStudioList));
        }

        // The adapter starts with an empty list, so the screen shows no rows until onPostExecute
        // hands it lStudio.
        adpt = new StudioAdapter(new ArrayList<Studio>(), this);
        lvStudios = findViewById(R.id.lvReaders);
        lvStudios.setAdapter(adpt);
        lStudio = new ArrayList<>();

        readergroups = new int[20];

        RelativeLayout RelativeLayout01 = findViewById(R.id.RelativeLayoutSupplierStudios);
        Intent intent = getIntent();
        // With no "supplier" extra the default 0 is used, and any value of 0 or below requests
        // studios without a supplier filter.
        int supplier = intent.getIntExtra("supplier",0);

        TestInternetConnection tic = new TestInternetConnection();
        if(tic.isConnected(this)) {
            String site = prefs.getString("site", "");
            // An empty saved site falls back to the siteUrl string resource.
            if (site.length() <= 0) {
                site = getResources().getString(R.string.siteUrl);
            }
            String requestUrl;
            if (supplier > 0) {
                // For supplier 5 the query gains "&supplier=5" before the mobile number taken from
                // the "number" preference.
                requestUrl = "https://" + site + "/api/solapp.php?resource=supplierstudios&supplier=" + supplier + "&mobile=" + prefs.getString("number", "");
                new AsyncListViewLoader().execute(requestUrl);
            } else {
                requestUrl = "https://" + site + "/api/solapp.php?resource=supplierstudios&mobile=" + prefs.getString("number", "");
                new AsyncListViewLoader().execute(requestUrl);
            }
        } else {
            // Without a connection nothing is loaded; the dialog cannot be cancelled, and its only
            // button finishes this activity.
            AlertDialog.Builder builder  = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.applicationRequiresInternet));
            builder.setMessage(getString(R.string.closingApplication));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // The background colour is set in both branches, after the load has been started or the
        // dialog shown.
        RelativeLayout01.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    @Override
    public void onBackPressed() {
        Intent mainMenu = new Intent(this,MainActivity.class);
        startActivity(mainMenu);
    }

    /**
     * Fetches one URL and hands the body to onPostExecute; a null result stands for every kind of
     * failure.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog uses the custom progress layout and is made non-cancelable
            // below, so only onPostExecute can dismiss it.
            selnevoProgressDialog =  new androidx.appcompat.app.AlertDialog.Builder(SunbedStudioList.this)
                    .setTitle(SunbedStudioList.this.getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();
            selnevoProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            selnevoProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A null or empty URL skips the request and returns null.
            if (params[0] != null && params[0].length() >= 1) {
                String response = null;
                try {
                    URL url = new URL(params[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        InputStreamToString ists = new InputStreamToString();
                        response = ists.convertStreamToString(in);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (response == null) return null;
                    else return response;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
            // Dismissed first so that any alert shown below is not hidden behind it.
            selnevoProgressDialog.dismiss();

            // No body came back; the dialog's Ok opens MainActivity.
            if (resp == null) {
                AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedStudioList.this);
                builder.setTitle(getString(R.string.noResponse));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mainMenu = new Intent(SunbedStudioList.this, MainActivity.class);
                        startActivity(mainMenu);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Expected form is "supplierstudios~OK~id~name~id~name...". For
                // "supplierstudios~OK~12~Studio%20A~15~B", mLen is 6, readergroups gets 3 slots,
                // and the loop reads pairs at r=2 and r=4, leaving h=2.
                String[] msg = resp.split("~");
                int mLen = msg.length;
                if (mLen >= 2 && msg[0].equals("supplierstudios") && msg[1].equals("OK")) {
                    if (mLen > 2) {
                        // mLen / 2 slots always cover the (mLen - 2) / 2 pairs that follow the two
                        // header fields.
                        readergroups = new int[mLen / 2];
                        int r = 2;
                        int h = 0;
                        // Runs only while a name field follows the id at r, so an odd trailing
                        // field is ignored.
                        while ((r + 1) < mLen) {
                            msg[r + 1] = msg[r+1].trim();
                            try {
                                // Names arrive URL-encoded; if decoding throws, the trimmed raw
                                // text is kept.
                                msg[r + 1] = URLDecoder.decode(msg[r+1], "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            lStudio.add(new Studio(msg[r + 1]));
                            // Integer.parseInt throws NumberFormatException for a non-numeric id,
                            // and nothing here catches it.
                            readergroups[h] = Integer.parseInt(msg[r]);
                            r += 2;h++;
                        }
                        // With exactly one studio the room list opens at once; this list is still
                        // filled and stays below it.
                        if(h == 1) {
                            Intent sunbedRoomIntent = new Intent(SunbedStudioList.this, SunbedRoomList.class);
                            sunbedRoomIntent.putExtra("readergroup", readergroups[0]);
                            startActivity(sunbedRoomIntent);
                        }
                    } else {
                        AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedStudioList.this);
                        builder.setTitle(getString(R.string.NoPlacesFound));
                        builder.setMessage(getString(R.string.NoPlaces));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mainMenu = new Intent(SunbedStudioList.this, MainActivity.class);
                                startActivity(mainMenu);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedStudioList.this);
                    builder.setTitle(getString(R.string.invalidResponse));
                    builder.setMessage(getString(R.string.returningStart));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mainMenu = new Intent(SunbedStudioList.this, MainActivity.class);
                            startActivity(mainMenu);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            // Reached on every branch, so after a failure the adapter gets an empty list.
            adpt.setItemList(lStudio);
            adpt.notifyDataSetChanged();

            // The listener is set only after loading; position indexes readergroups exactly as it
            // indexes lStudio.
            lvStudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long identity) {
                    Intent sunbedRoomIntent = new Intent(SunbedStudioList.this, SunbedRoomList.class);
                    sunbedRoomIntent.putExtra("readergroup", readergroups[position]);
                    startActivity(sunbedRoomIntent);
                }
            });
        }
    }
}
