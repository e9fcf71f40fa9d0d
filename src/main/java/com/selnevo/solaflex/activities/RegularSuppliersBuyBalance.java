/*
 * Fetches the user's suppliers from the server as JSON and lists them, opening PurchaseBalance for
 * the supplier that is tapped. onCreate styles the action bar from saved preferences. If a
 * connection is available, it starts AsyncListViewLoader with a URL built from the stored site and
 * number; otherwise a dialog finishes the activity. The loader downloads and parses the response
 * off the main thread, then on the main thread splits the suppliers by BalanceConnection and fills
 * lSuppliers, which the adapter and the click listener share. When both kinds exist, the connected
 * ones appear first, followed by one expand entry that appends the rest when tapped.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularSuppliersBuyBalance extends AppCompatActivity {

    private String filename=null;
    /**
     * Opened in onCreate from the file named packageName plus ".save"; it supplies AppTopBarColor,
     * AppTextColor, site and number, each defaulting to an empty string when absent.
     */
    private SharedPreferences prefs;
    private ListView lvSuppliers;
    private SupplierAdapter adpt;
    /**
     * lSuppliers is what the adapter shows and what click positions index into; the other two hold
     * the parsed suppliers split by BalanceConnection and are copied into lSuppliers when the list
     * is built or expanded.
     */
    private List<Supplier> lSuppliers,lSuppliersWithBalanceConnection,lSuppliersWithoutBalanceConnection;
    /**
     * Label for the expand entry, taken from the ShowAllSuppliersText JSON field; the field stays
     * null when the response lacks it.
     */
    private String sShowAllSuppliersText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_suppliers);
        Log.d("RegularSuppliersBuyBal", "onCreate");

        filename = getString(R.string.packageName)+".save";
        prefs = this.getSharedPreferences(filename, MODE_PRIVATE);
        String sTopBarColor= prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String sTextColor= prefs.getString("AppTextColor", "");

        if (ab != null) {
            // An empty stored color keeps the default action bar background; a non-empty one goes
            // through Color.parseColor, which takes forms such as "#RRGGBB".
            if (sTopBarColor.length()>0) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(sTopBarColor));
                ab.setBackgroundDrawable(colorDrawable);
            }
            // The title is wrapped in a font tag so the stored text color applies; API 24 and
            // later use the flags overload of Html.fromHtml, older versions the deprecated
            // one-argument form.
            if (sTextColor.length()>0) {
                // use new html text with colorign
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Nougat
                    ab.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    ab.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>"));
                }
            }
            else {
                ab.setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
            }
        }
        else {
            // no action bar, use the window title
            setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
        }

        // The adapter starts empty and is filled through setItemList once the download finishes,
        // so the list is blank while the progress dialog shows.
        adpt = new SupplierAdapter(new ArrayList<Supplier>(), this);
        lvSuppliers=findViewById(R.id.lvReaders);
        lvSuppliers.setAdapter(adpt);

        lSuppliers=new ArrayList<>();
        lSuppliersWithBalanceConnection=new ArrayList<>();
        lSuppliersWithoutBalanceConnection=new ArrayList<>();

        // Without a connection no request is made; the non-cancelable dialog's only button
        // finishes the activity.
        if (new TestInternetConnection().isConnected(RegularSuppliersBuyBalance.this)) {
            String sSite = prefs.getString("site", "");
            // An empty stored site falls back to the siteUrl resource; the number preference is
            // appended as stored, so a missing number sends an empty mobile parameter.
            if (sSite.length() <= 0) {
                sSite = getResources().getString(R.string.siteUrl);
            }
            new AsyncListViewLoader().execute("https://" + sSite + "/api/mobile.php?resource=supplier&mobile=" + prefs.getString("number", ""));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersBuyBalance.this);
            builder.setTitle("Closing application");
            builder.setMessage("This application requires internet access to work");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RegularSuppliersBuyBalance.this.finish();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        // Runs after either branch, so the background color applies even while the no-connection
        // dialog is showing.
        RelativeLayout rl = findViewById(R.id.RelativeLayoutRegularSuppliers);
        rl.setBackgroundColor(ContextCompat.getColor(RegularSuppliersBuyBalance.this, R.color.appBackgroundcolor));
    }


    /**
     * Back opens MainActivity with a new intent; neither super.onBackPressed nor finish is called
     * here, so the default back handling does not run.
     */
    public void onBackPressed() {
        Intent intent = new Intent(RegularSuppliersBuyBalance.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Downloads the URL passed to execute on a background thread and hands the parsed JSONObject,
     * or null on any failure, to onPostExecute on the main thread.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, JSONObject> {
        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute; it is not
         * cancelable, so the screen is blocked until the request ends.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RegularSuppliersBuyBalance.this).setTitle(getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog);
            selnevoProgressDialog = builder.create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            InputStream is;
            JSONObject jObj = null;
            String json = null;
            InputStreamToString isToString = new InputStreamToString();

            // Making HTTP request
            try {
                // A null or empty URL returns null before any connection is opened, which
                // onPostExecute reports as a retrieval failure.
                if (args[0] == null) return null;
                if (args[0].length() < 1) return null;
                URL url = new URL(args[0]);
                URLConnection urlConnection = url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());
                String response;
                try {
                    // The stream is closed only when conversion succeeds; any exception while
                    // reading returns null before the close.
                    response = isToString.convertStreamToString(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                if (response == null) return null;
                json = response;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // try parse the string to a JSON object
            try {
                // A body that is not valid JSON is logged and jObj stays null, so onPostExecute
                // treats it like a network failure.
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

            // return JSON object
            return jObj;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            selnevoProgressDialog.dismiss();

            if (json != null) {
                try {
                    // Each array element needs integer BalanceConnection and SupplierID and a
                    // string Name; a missing key throws, jumps to the catch below and stops the
                    // loop, keeping the suppliers already added. BalanceConnection equal to 1
                    // marks a connected supplier, and any other value goes to the unconnected
                    // list.
                    if (json.has("supplier")) {
                        JSONArray jArray = json.getJSONArray("supplier");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjectChlid = jArray.getJSONObject(i);
                            if (jObjectChlid.getInt("BalanceConnection") == 1) {
                                lSuppliersWithBalanceConnection.add(new Supplier(jObjectChlid.getInt("SupplierID"), jObjectChlid.getString("Name"), true));
                            } else {
                                lSuppliersWithoutBalanceConnection.add(new Supplier(jObjectChlid.getInt("SupplierID"), jObjectChlid.getString("Name"), false));
                            }
                        }
                    }
                    if (json.has("ShowAllSuppliersText")) {
                        sShowAllSuppliersText=json.getString("ShowAllSuppliersText");

                    }

                } catch (Exception e) {
                    // After this dialog, execution continues to the list building below with
                    // whatever was parsed before the exception.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersBuyBalance.this);
                    builder.setTitle(getString(R.string.NoPlacesFound));
                    builder.setMessage(getString(R.string.NoPlaces));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent=new Intent(RegularSuppliersBuyBalance.this,MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

            // Example: with A and B connected and C not, the list shows A, B and the expand entry;
            // with none connected, it shows every unconnected supplier directly and no expand
            // entry.
            if (lSuppliersWithBalanceConnection.size() > 0) {
                for (int i = 0; i < lSuppliersWithBalanceConnection.size(); i++) {
                    Supplier d = lSuppliersWithBalanceConnection.get(i);
                    lSuppliers.add(d);
                }
                // add a "show all" entry that expands the suppliers without balance connection
                if (lSuppliersWithoutBalanceConnection.size() >0) {
                    // ID 0 together with the label marks the expand entry; it is the last item
                    // because it is added after every connected supplier.
                    Supplier supplier = new Supplier(0, sShowAllSuppliersText, true);
                    lSuppliers.add(supplier);
                }
            } else {
                for (int i = 0; i < lSuppliersWithoutBalanceConnection.size(); i++) {
                    Supplier d = lSuppliersWithoutBalanceConnection.get(i);
                    lSuppliers.add(d);
                }
            }

            adpt.setItemList(lSuppliers);
            adpt.notifyDataSetChanged();

                // The listener reads lSuppliers at click time, so positions follow the current
                // list, including after expansion.
                lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> list, final View view, int position, long id) {
                        final Supplier supplier = lSuppliers.get(position);
                        // The expand entry is expected last, so removing the final item drops it
                        // before the unconnected suppliers are appended; no expand entry remains
                        // afterwards. Continuing the example, tapping position 2 turns A, B,
                        // expand into A, B, C.
                        if (supplier.getSupplierID()==0&&Objects.equals(supplier.getName(), sShowAllSuppliersText)) {
                            // remove last item
                            lSuppliers.remove(lSuppliers.size()-1);
                            // loop on list lSuppliersWithoutBalanceConnection
                            for (int i = 0; i < lSuppliersWithoutBalanceConnection.size(); i++) {
                                Supplier d = lSuppliersWithoutBalanceConnection.get(i);
                                lSuppliers.add(d);
                            }

                            adpt.setItemList(lSuppliers);
                            adpt.notifyDataSetChanged();

                        } else {
                            // Every other row, including a supplier with ID 0 whose name differs
                            // from the label, opens PurchaseBalance with supplierID as an int
                            // extra.
                            Intent intent = new Intent(RegularSuppliersBuyBalance.this, PurchaseBalance.class);
                            intent.putExtra("supplierID", supplier.getSupplierID());
                            startActivity(intent);
                        }

                    }
                });

            } else {
                // A null result from a network, read or JSON failure lands here; Ok opens
                // MainActivity without finishing this activity.
                final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersBuyBalance.this);
                builder.setTitle(getString(R.string.CouldNotRetrievePlaces));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent=new Intent(RegularSuppliersBuyBalance.this,MainActivity.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }

        }

    }

}
