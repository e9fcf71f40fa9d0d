/*
 * Lists the suppliers that currently offer available beds, and tapping a row opens either that
 * supplier's studio list or its bed availability. onCreate styles the action bar from saved
 * preferences and, when online, starts AsyncListViewLoader with the URL-encoded mobile number. The
 * loader downloads a "~"-separated response off the main thread, and onPostExecute fills four
 * parallel collections indexed by list position: lStudio for labels, plus suppliers, studioCount
 * and readergroupID. The click handler reads the studio count at the tapped position to choose the
 * next screen and the id to pass along. Every failure path shows a dialog whose OK button returns
 * to MainActivity.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import java.util.Arrays;
import java.util.List;

public class RegularSuppliersAvailableBeds extends AppCompatActivity  {

    /**
     * Adapter bound to the ListView. It starts empty and is handed lStudio after parsing.
     */
    private StudioAdapter adpt;
    /**
     * Supplier names for the rows. Index n lines up with index n of suppliers, studioCount and
     * readergroupID.
     */
    private List<Studio> lStudio;
    private ListView lvStudios;
    private SharedPreferences prefs;
    private String filename = null;
    /**
     * Reader group id per row, sent to AvailableBeds when a supplier has at most one studio.
     */
    private int[] readergroupID;
    /**
     * Supplier id per row, sent to SupplierStudios when a supplier has several studios.
     */
    private int[] suppliers;
    /**
     * Number of studios per row. It decides which screen a tap opens.
     */
    private int[] studioCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_suppliers);

        // Same preference file name scheme as the other screens: the packageName string plus
        // ".save".
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);

        // An empty default means "not configured", which leaves the standard bar styling in place.
        final String appTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar actionbar;
        actionbar = getSupportActionBar();

        final String sTextColor = prefs.getString("AppTextColor", "");

        // Without a support action bar, the colour preferences are not applied and only the window
        // title is set.
        if (actionbar == null)
            setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
        else {
            // Color.parseColor throws IllegalArgumentException for a value such as "blue-ish" that
            // is not a recognised colour form.
            if (appTopBarColor.length() > 0)
                actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            if (sTextColor.length() > 0) {
                // The flagged Html.fromHtml overload exists only from API 24, so earlier devices
                // take the one-argument call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionbar.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + this.getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                }
                else {
                    actionbar.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + this.getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>"));
                }
            } else
                actionbar.setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
        }

        adpt = new StudioAdapter(new ArrayList<Studio>(), this);
        lvStudios = findViewById(R.id.lvReaders);
        lvStudios.setAdapter(adpt);

        lStudio = new ArrayList<Studio>();
        // Each per-row array starts with 20 slots and is enlarged in onPostExecute when more
        // records arrive.
        suppliers = new int[20];
        studioCount = new int[20];
        readergroupID = new int[20];

        // With no connection, the request is never sent and the blocking dialog below closes the
        // screen.
        TestInternetConnection conn = new TestInternetConnection();
        if (conn.isConnected(this)) {
            String site = prefs.getString("site", "");
            // An empty "site" preference falls back to the built-in server address.
            if (site.length() <= 0)
                site = getResources().getString(R.string.siteUrl);

            // Uri.encode escapes the stored mobile number, so characters such as "+" or spaces
            // survive in the query string. The resource name must match the first response field
            // checked in onPostExecute.
            new AsyncListViewLoader().execute("https://" + site + "/api/solapp.php?resource=supplieravailablebeds&mobile=" + Uri.encode(prefs.getString("number", "")));
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.applicationRequiresInternet));
            adb.setMessage(getString(R.string.closingApplication));
            // Non-cancelable, so pressing OK, which calls finish, is the only way to leave the
            // dialog.
            adb.setCancelable(false);
            adb.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    });

            AlertDialog ad = adb.create();
            ad.show();
        }

        RelativeLayout bg = findViewById(R.id.RelativeLayoutRegularSuppliers);
        bg.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    /**
     * Back starts a new MainActivity instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Background download of the supplier list. onPreExecute and onPostExecute run on the UI
     * thread around the network call made in doInBackground.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {

        /**
         * Shown in onPreExecute and dismissed first thing in onPostExecute, whatever the result.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        /**
         * Returns the full response text, or null for an empty URL, a connection or read failure,
         * or a null conversion. A null result leads to the "no response" dialog.
         */
        protected String doInBackground(String... url) {
            if (url[0] == null || url[0].length() < 1)
                return null;

            String result = null;
            try {
                URLConnection conn = new URL(url[0])
                        .openConnection();
                // getInputStream sends the request. An IOException here is caught below and leaves
                // result null.
                InputStream in = new BufferedInputStream(conn.getInputStream());
                try {
                    InputStreamToString converter = new InputStreamToString();
                    String buffer = converter.convertStreamToString(in);
                    in.close();

                    if (buffer != null)
                        result = buffer;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            selnevoProgressDialog =  new androidx.appcompat.app.AlertDialog.Builder(RegularSuppliersAvailableBeds.this)
            .setTitle(RegularSuppliersAvailableBeds.this.getString(R.string.RetrievingPlaces))
            .setView(R.layout.selnevo_progress_dialog)
            .create();

            // Non-cancelable, so the spinner stays until the task completes.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();

        }

        /**
         * Expects "supplieravailablebeds~OK" followed by records of four fields. Only the name is
         * URL-encoded, and the other three must be decimal integers. Anything else ends in a
         * dialog that returns to MainActivity.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            selnevoProgressDialog.dismiss();

            if (result != null) {
                // Trailing empty fields are dropped by String.split, so a final "~" does not
                // create an extra element.
                String[] arr = result.split("~");

                // A response without both a resource name and a status is treated as invalid.
                if (arr.length < 2) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(
                            RegularSuppliersAvailableBeds.this);
                    adb.setTitle(RegularSuppliersAvailableBeds.this.getString(R.string.invalidResponse));
                    adb.setMessage(RegularSuppliersAvailableBeds.this.getString(R.string.returningStart));
                    adb.setCancelable(false);
                    adb.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    Intent intent = new Intent(
                                            RegularSuppliersAvailableBeds.this,
                                            com.selnevo.solaflex.activities.MainActivity.class);
                                    startActivity(intent);
                                }
                            });

                    AlertDialog ad = adb.create();
                    ad.show();
                } else {
                    // Both the echoed resource name and the "OK" status must match exactly, case
                    // included.
                    if (arr[0].equals("supplieravailablebeds") && arr[1].equals("OK")) {
                       // Exactly two fields means a valid reply with no suppliers, reported by the
                       // else branch.
                       if (arr.length > 2) {
                           // Records of four fields each: supplier id, name, studio count, reader group id
                           int shift = 2;
                           int i = 0;
                           // For example, "supplieravailablebeds~OK~12~Sun%20Spa~3~40" has 6
                           // fields, giving (6 - 2) / 4 = 1 record. Trailing fields short of a
                           // full record are not counted.
                           int records = (arr.length - shift) / 4;
                           // The three arrays are enlarged independently but always to the same
                           // record count, which keeps indices up to records - 1 valid in each.
                           // Existing contents are preserved.
                           if (suppliers.length < records)
                               suppliers = Arrays.copyOf(suppliers, records);
                           if (studioCount.length < records)
                               studioCount = Arrays.copyOf(studioCount, records);
                           if (readergroupID.length < records)
                               readergroupID = Arrays.copyOf(readergroupID, records);
                           // Consumes one full record per pass and stops before any incomplete
                           // tail.
                           while (shift + 4 <= arr.length) {
                               try {
                                   // Only the name is decoded, e.g. "Sun%20Spa" becomes "Sun Spa".
                                   // On an encoding failure, the raw text is kept.
                                   arr[shift + 1] = URLDecoder.decode(arr[shift + 1], "UTF-8");
                               } catch (UnsupportedEncodingException e) {
                                   e.printStackTrace();
                               }

                               lStudio.add(new Studio(arr[shift + 1]));
                               // Integer.parseInt throws NumberFormatException on non-numeric
                               // text, and nothing here catches it.
                               suppliers[i] = Integer.parseInt(arr[shift]);
                               studioCount[i] = Integer.parseInt(arr[shift + 2]);
                               readergroupID[i] = Integer.parseInt(arr[shift + 3]);

                               // Label and ids are stored at the same step, keeping row i aligned
                               // across all four collections.
                               i++;
                               shift += 4;
                           }
                       } else {
                           // Header OK but no records: the user is told no one is offering beds
                           // and is sent back to MainActivity.
                           AlertDialog.Builder adb = new AlertDialog.Builder(
                                   RegularSuppliersAvailableBeds.this);
                           adb.setTitle(RegularSuppliersAvailableBeds.this
                                   .getString(R.string.NoPlacesFound));
                           adb.setMessage(RegularSuppliersAvailableBeds.this.getString(R.string.NoOneOffering));
                           adb.setCancelable(false);
                           adb.setPositiveButton("Ok",
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(
                                               DialogInterface dialog,
                                               int which) {

                                           Intent intent = new Intent(
                                                   RegularSuppliersAvailableBeds.this,
                                                   com.selnevo.solaflex.activities.MainActivity.class);
                                           startActivity(intent);
                                       }
                                   });

                           AlertDialog ad = adb.create();
                           ad.show();
                       }
                    } else {
                        // The resource name or the status did not match, for example a server
                        // error reply.
                        AlertDialog.Builder adb = new AlertDialog.Builder(
                                RegularSuppliersAvailableBeds.this);
                        adb.setTitle(RegularSuppliersAvailableBeds.this.getString(R.string.invalidResponse));
                        adb.setMessage(RegularSuppliersAvailableBeds.this.getString(R.string.returningStart));
                        adb.setCancelable(false);
                        adb.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        Intent intent = new Intent(
                                                RegularSuppliersAvailableBeds.this,
                                                com.selnevo.solaflex.activities.MainActivity.class);
                                        startActivity(intent);
                                    }
                                });

                        AlertDialog ad = adb.create();
                        ad.show();
                    }
                }
            } else {
                // The download produced no text at all.
                AlertDialog.Builder adb = new AlertDialog.Builder(
                        RegularSuppliersAvailableBeds.this);
                adb.setTitle(RegularSuppliersAvailableBeds.this.getString(R.string.noResponse));
                adb.setMessage(RegularSuppliersAvailableBeds.this.getString(R.string.returningStart));
                adb.setCancelable(false);
                adb.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                Intent intent = new Intent(
                                        RegularSuppliersAvailableBeds.this,
                                        com.selnevo.solaflex.activities.MainActivity.class);
                                startActivity(intent);
                            }
                        });

                AlertDialog ad = adb.create();
                ad.show();
            }

            // Runs on every path, so after an error the list is bound to the still-empty lStudio.
            adpt.setItemList(lStudio);
            adpt.notifyDataSetChanged();

            // The click position indexes the three id arrays, which relies on their alignment with
            // lStudio built in the parse loop.
            lvStudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A supplier with more than one studio, e.g. a count of 3, opens
                    // SupplierStudios keyed by supplier id. A count of 1 or 0 goes straight to
                    // AvailableBeds with the reader group id.
                    if (studioCount[position] > 1) {
                        Intent sp = new Intent(RegularSuppliersAvailableBeds.this, com.selnevo.solaflex.activities.SupplierStudios.class);
                        sp.putExtra("supplierID", suppliers[position]);

                        startActivity(sp);
                    } else {
                        Intent sp = new Intent(RegularSuppliersAvailableBeds.this, AvailableBeds.class);
                        sp.putExtra("readergroup", readergroupID[position]);

                        startActivity(sp);
                    }
                }
            });
        }
    }
}
