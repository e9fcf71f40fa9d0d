/*
 * Shows the balance products fetched from the server as a list and opens the payment screen for
 * the product the user taps. onCreate themes the action bar from saved preferences and attaches an
 * empty adapter to the list. When a connection is reported, it starts AsyncListViewLoader with a
 * product URL built from the saved site host and phone number, optionally narrowed to one
 * supplier. The loader downloads and parses the JSON on a worker thread. Its onPostExecute then
 * fills the adapter and wires the item click listener, and each failure path ends in a dialog
 * whose only button starts MainActivity.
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
import com.selnevo.solaflex.activities.adapters.PurchaseBalanceAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.ProductDynamic;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseBalance extends AppCompatActivity {
    /**
     * Phone number read from preferences in onCreate and appended as the mobile query parameter.
     * It stays empty when no number is stored.
     */
    private String mobile = "";
    private SharedPreferences prefs;
    /**
     * Preferences file name, built from the packageName string resource plus ".save". Receipt
     * builds the same name, so both read the same stored settings.
     */
    private String filename = null;
    private ListView lvProducts;
    private PurchaseBalanceAdapter adpt;
    /**
     * Supplier filter taken from the launching intent. A value of 0 selects the unfiltered product
     * URL and is also forwarded to PaymentOptions as supplierId.
     */
    private int supplierID;

    /**
     * Back starts a fresh MainActivity instead of returning to the screen that opened this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.purchase_balance);

        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // An empty string means no custom colour has been saved, so the checks below keep the
        // default background and a plain title.
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar bar = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");
        mobile = prefs.getString("number", "");

        if (bar != null) {
            // Color.parseColor throws IllegalArgumentException for a value it can't parse, so a
            // stored colour must be in a form it accepts, such as #RRGGBB.
            if (AppTopBarColor.length() > 0) bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            if (AppTextColor.length() > 0) {
                // The text colour is applied by wrapping the title in a font tag. The two-argument
                // fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, so older devices
                // use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // here goes the code which should be executed on Android 7
                    bar.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineAddSunTime) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    // code for other android versions
                    bar.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineAddSunTime) + "</font>"));
                }

            } else bar.setTitle(getString(R.string.tvAppHeadlineAddSunTime));
        } else setTitle(getString(R.string.tvAppHeadlineAddSunTime));

        // Starting with an empty list lets the ListView render at once. The real items arrive
        // later through setItemList in onPostExecute.
        adpt = new PurchaseBalanceAdapter(new ArrayList<ProductDynamic>(), this);
        lvProducts = findViewById(R.id.lvReaders);
        lvProducts.setAdapter(adpt);
        // A missing extra yields 0, which is treated the same as no supplier.
        supplierID = getIntent().getIntExtra("supplierID", 0);

        TestInternetConnection checkInternet = new TestInternetConnection();

        // The loader runs only when TestInternetConnection reports a connection. Otherwise a
        // non-cancelable dialog offers only an Ok button, which starts MainActivity.
        if (checkInternet.isConnected(this)) {
            String SiteIP = prefs.getString("site", "");

            // A stored site host takes precedence over the bundled siteUrl resource, and an empty
            // stored value falls back to the resource.
            if (SiteIP.length() <= 0) SiteIP = getResources().getString(R.string.siteUrl);

            if(supplierID != 0) new AsyncListViewLoader().execute("https://" + SiteIP + "/api/mobile.php?resource=product&json=true&supplier=" + supplierID + "&mobile=" + mobile);
            else new AsyncListViewLoader().execute("https://" + SiteIP + "/api/mobile.php?resource=product&json=true&mobile=" + mobile);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internetAccessRequired));
            builder.setMessage(getString(R.string.returningStart));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(PurchaseBalance.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // The background colour is set on every create, whichever network branch ran above.
        RelativeLayout rl = findViewById(R.id.RelativeLayoutPurchaseBalance);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    /**
     * Performs one product request. onPreExecute shows a blocking progress dialog on the UI
     * thread, doInBackground fetches and parses the JSON on a worker thread, and onPostExecute
     * dismisses the dialog and then builds the list or shows an error dialog.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, JSONObject> {
        /**
         * Kept in a field from onPreExecute to onPostExecute so the same dialog instance can be
         * dismissed once the result arrives.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jObj = null;

            if(strings[0] != null && strings[0].length() >= 1) {
                try {
                    URL url = new URL(strings[0]);
                    // openConnection doesn't contact the server. The request is made by
                    // getInputStream, which throws IOException on connection failures and on HTTP
                    // error responses.
                    URLConnection connection = url.openConnection();

                    // Download Response
                    InputStream in = new BufferedInputStream(connection.getInputStream());

                    // Convert Response to String
                    String json;
                    try {
                        InputStreamToString s = new InputStreamToString();
                        json = s.convertStreamToString(in);
                        in.close();

                        // A null from the converter is treated the same as a failed download.
                        if (json == null) return null;

                        // try json parse and return result
                        try {
                            jObj = new JSONObject(json);
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }

                        return jObj;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set up progress before call
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(PurchaseBalance.this)
                    .setTitle(getString(R.string.fetchingPrices))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();

            // Because the dialog can't be cancelled, only the dismiss call in onPostExecute closes
            // it.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (isDestroyed())  // rotated or closed while loading: the dialog's window went with the old screen
                return;
            selnevoProgressDialog.dismiss();
            // This list is handed to the adapter and also captured by the click listener, so a
            // click position indexes records in the same order the adapter received them.
            List<ProductDynamic> result = new ArrayList<>();

            if (jsonObject != null) {
                try {
                    // Four outcomes lead to the same "no balance products" dialog: a missing
                    // Products key, an empty array, a record missing a field (JSONException), and
                    // a null result.
                    if (jsonObject.has("Products")) {
                        JSONArray jArray = jsonObject.getJSONArray("Products");

                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject rec = jArray.getJSONObject(i);
                                // Each record must contain EventID, Big, Small, Price and
                                // Discount. getString throws JSONException if any one is absent,
                                // and then none of the list is shown, because setItemList runs
                                // only after the loop finishes.
                                result.add(new ProductDynamic(rec.getString("EventID"), rec.getString("Big"), rec.getString("Small"), rec.getString("Price"), rec.getString("Discount")));
                            }

                            adpt.setItemList(result);
                            adpt.notifyDataSetChanged();

                            // clicking a product opens the payment options
                            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                    Intent intent = new Intent(PurchaseBalance.this, PaymentOptions.class);
                                    // The tapped record's Price, EventID and Discount are passed
                                    // as extras. supplierName is always empty, and supplierId is
                                    // the filter from the launching intent, or 0.
                                    intent.putExtra("price", result.get(position).getPrice());
                                    intent.putExtra("supplierId", supplierID);
                                    intent.putExtra("supplierName", "");
                                    intent.putExtra("balanceEvent", result.get(position).getEventID());
                                    intent.putExtra("discount", result.get(position).getDiscount());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseBalance.this);
                            builder.setTitle(getString(R.string.noBalanceProducts));
                            builder.setMessage(getString(R.string.returningStart));
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(PurchaseBalance.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseBalance.this);
                        builder.setTitle(getString(R.string.noBalanceProducts));
                        builder.setMessage(getString(R.string.returningStart));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(PurchaseBalance.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseBalance.this);
                    builder.setTitle(getString(R.string.noBalanceProducts));
                    builder.setMessage(getString(R.string.returningStart));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(PurchaseBalance.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // A null result means doInBackground failed: the network or read failed, the body
                // was null, or the JSON was invalid.
                AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseBalance.this);
                builder.setTitle(getString(R.string.noBalanceProducts));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(PurchaseBalance.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
