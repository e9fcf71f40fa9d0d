/*
 * Shows the suppliers linked to the user's mobile number and opens SunbedStudioList for the one
 * picked. onCreate colours the action bar from preferences, builds the supplier request URL from
 * the saved site and number, and starts an AsyncListViewLoader, or shows a closing dialog when
 * offline. The loader downloads the tilde-separated response on a background thread, then on the
 * UI thread decodes id/name records into lSupplier and hands that list to the adapter. Tapping a
 * row passes that supplier's id as the "supplier" extra, which SunbedStudioList uses to filter its
 * studios.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.SupplierAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Supplier;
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

public class SunbedSupplierList extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * Derived in onCreate from the packageName string resource plus ".save", the same preferences
     * file SunbedStudioList reads.
     */
    private String filename = null;
    private ListView lvSuppliers;
    /**
     * Filled only by onPostExecute; list positions match adapter rows, which the click handler
     * relies on.
     */
    private List<Supplier> lSupplier;
    private SupplierAdapter adpt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_suppliers);
        filename = this.getString(R.string.packageName)+".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);

        String AppTopBarColor = prefs.getString("AppTopBarColor","");
        ActionBar ab=getSupportActionBar();
        // The colour is applied only when an action bar exists and a colour is saved; the title
        // keeps its default here.
        if(ab != null && AppTopBarColor.length() > 0) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
        }

        // Starts empty so no rows show until the loader supplies lSupplier.
        adpt = new SupplierAdapter(new ArrayList<Supplier>(), this);
        lvSuppliers = findViewById(R.id.lvReaders);
        lvSuppliers.setAdapter(adpt);
        lSupplier = new ArrayList<>();

        LinearLayout linearLayout03 = findViewById(R.id.LinearLayout3);

        TestInternetConnection tic = new TestInternetConnection();
        if(tic.isConnected(this)) {
            String site = prefs.getString("site", "");
            // An empty saved site falls back to the siteUrl string resource.
            if (site.length() <= 0) {
                site = getResources().getString(R.string.siteUrl);
            }
            String requestUrl = "https://" + site + "/api/solapp.php?resource=supplier&mobile="+prefs.getString("number","");
            new AsyncListViewLoader().execute(requestUrl);
        } else {
            // Without a connection no request is made; the non-cancelable dialog's only button
            // finishes this activity.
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

        // Set in both branches, after the load has started or the dialog is showing.
        linearLayout03.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    @Override
    public void onBackPressed() {
        Intent mainMenu = new Intent(this, MainActivity.class);
        startActivity(mainMenu);
    }

    /**
     * Fetches one URL on a background thread and returns its body, or null on any failure, to
     * onPostExecute.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog with the custom layout; only onPostExecute dismisses
            // it.
            selnevoProgressDialog =  new androidx.appcompat.app.AlertDialog.Builder(SunbedSupplierList.this)
                    .setTitle(getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();
            selnevoProgressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            selnevoProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A null or empty URL returns null without a request.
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
            // Dismissed before any alert so the alert is not hidden behind it.
            selnevoProgressDialog.dismiss();

            // No body came back; the dialog's Ok opens MainActivity.
            if (resp == null) {
                AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedSupplierList.this);
                builder.setTitle(getString(R.string.noResponse));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mainMenu = new Intent(SunbedSupplierList.this, MainActivity.class);
                        startActivity(mainMenu);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Each supplier takes three fields after "supplier~OK", and only the first two are
                // read. For "supplier~OK~3~Sun%20Co~x~8~Tan~y" (mLen 8), r=2 adds 3/"Sun Co", r=5
                // adds 8/"Tan", and r=8 stops because 10 > 8.
                String[] msg = resp.split("~");
                int mLen = msg.length;
                if (mLen >= 2) { //Als er geen error of unknown member is
                    if (msg[0].equals("supplier") && msg[1].equals("OK")) {
                        if (mLen > 2) {
                            int r = 2;
                            // r + 2 <= mLen keeps index r + 1 in range, so a record ending after
                            // its name field is still read.
                            while ((r + 2) <= mLen) {
                                try {
                                    // Names arrive URL-encoded; if decoding throws, the raw text
                                    // is kept.
                                    msg[r + 1] = URLDecoder.decode(msg[r + 1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Integer.parseInt throws NumberFormatException for a non-numeric
                                // id, and nothing here catches it.
                                lSupplier.add(new Supplier(Integer.parseInt(msg[r]), msg[r + 1]));
                                r += 3;
                            }
                        } else {
                            AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedSupplierList.this);
                            builder.setTitle(getString(R.string.NoPlacesFound));
                            builder.setMessage(getString(R.string.returningStart));
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mainMenu = new Intent(SunbedSupplierList.this, MainActivity.class);
                                    startActivity(mainMenu);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedSupplierList.this);
                        builder.setTitle(getString(R.string.invalidResponse));
                        builder.setMessage(getString(R.string.returningStart));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mainMenu = new Intent(SunbedSupplierList.this, MainActivity.class);
                                startActivity(mainMenu);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else {
                    AlertDialog.Builder builder  = new AlertDialog.Builder(SunbedSupplierList.this);
                    builder.setTitle(getString(R.string.invalidResponse));
                    builder.setMessage(getString(R.string.returningStart));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mainMenu = new Intent(SunbedSupplierList.this, MainActivity.class);
                            startActivity(mainMenu);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            // Runs on every branch, so after a failure the adapter receives an empty list.
            adpt.setItemList(lSupplier);
            adpt.notifyDataSetChanged();

            // The listener is attached only after loading, and position maps straight to
            // lSupplier's index.
            lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long identity) {
                    Intent sunbedStudioIntent = new Intent(SunbedSupplierList.this, SunbedStudioList.class);
                    // A positive supplier id makes SunbedStudioList add the supplier filter to its
                    // request.
                    sunbedStudioIntent.putExtra("supplier", lSupplier.get(position).getSupplierID());
                    startActivity(sunbedStudioIntent);
                }
            });
        }
    }
}
