/*
 * Shows the user's balance as headline-plus-rows entries fetched as JSON, optionally followed by a
 * row that opens a purchase screen. onCreate colours the action bar from saved preferences, reads
 * the stored phone number and the supplierCount extra, and, when online, starts
 * AsyncBalanceRequest against the stored site or the built-in siteUrl. The task downloads and
 * parses JSON on a background thread. On the UI thread it turns numbered Paragraph objects into
 * BalanceItem rows and reads the PurchaseBalance flag. When that flag is true, the last row opens
 * one of two purchase screens chosen by supplierCount.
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
import com.selnevo.solaflex.activities.adapters.BalanceAdapter;
import com.selnevo.solaflex.activities.classes.BalanceItem;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends AppCompatActivity {

    private ListView lvBalance;
    private BalanceAdapter balanceAdapter;

    /**
     * Stored phone number, empty when none is saved; it goes into the query string as is.
     */
    private String mobile = null;
    private String filename = null;
    private SharedPreferences prefs;
    /**
     * From the intent extra, defaulting to 1; above 1 the purchase row opens
     * RegularSuppliersBuyBalance, otherwise PurchaseBalance.
     */
    private int supplierCount;
    /**
     * Starts true and changes only if the response carries PurchaseBalance, so a failed fetch or a
     * response without the key still shows the purchase row.
     */
    private Boolean purchaseBalance = true;


    /**
     * finish() after starting MainActivity removes this screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        // do something on back.
        Intent intent = new Intent(Balance.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance);

        // top bar
        filename = getString(R.string.packageName)+".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");
        if (ab != null) {
            if (AppTopBarColor.length() > 0) {
                // Color.parseColor throws on unrecognised strings, so the stored value must be a
                // form it accepts, such as #RRGGBB.
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            }
            if (AppTextColor.length() > 0) {
                // The one-argument fromHtml is used on every API level; the colour comes from a
                // font tag around the title.
                ab.setTitle(Html.fromHtml("<font color="+AppTextColor+">"+getString(R.string.tvAppHeadlineBalance)+"</font>"));
            } else {
                ab.setTitle(getString(R.string.tvAppHeadlineBalance));
            }
        } else {
            setTitle(getString(R.string.tvAppHeadlineBalance));
        }
        // reader list
        balanceAdapter = new BalanceAdapter(new ArrayList<BalanceItem>(), this);
        lvBalance = findViewById(R.id.lvReaders);
        lvBalance.setAdapter(balanceAdapter);

        // get mobile from Preferences
        mobile = prefs.getString("number", "");
        // get supplier count
        supplierCount = getIntent().getIntExtra("supplierCount", 1);

        //check Internet connection
        TestInternetConnection tic = new TestInternetConnection();
        Boolean connected = tic.isConnected(Balance.this);
        // When offline, no request is sent and only the dialog is shown.
        if (connected) {
            // load data
            String site = prefs.getString("site", "");
            // A non-empty "site" preference replaces the built-in siteUrl host.
            if (site.length() > 0) {
                AsyncBalanceRequest asyncBalanceRequest = new AsyncBalanceRequest();
                // Do ASync
                asyncBalanceRequest.execute("https://" + site + "/api/mobile.php?resource=balance&mobile=" + mobile);
            } else {
                AsyncBalanceRequest asyncBalanceRequest = new AsyncBalanceRequest();
                // Do ASync
                asyncBalanceRequest.execute("https://" + getResources().getString(R.string.siteUrl) + "/api/mobile.php?resource=balance&mobile=" + mobile);
            }
        } else {
            // internet needed alert
            AlertDialog.Builder errNoInternet = new AlertDialog.Builder(this);
            // OK returns to MainActivity; the dialog can't be dismissed any other way.
            errNoInternet.setTitle(getString(R.string.internetAccessRequired));
            errNoInternet.setMessage(getString(R.string.internetAccessRequiredForTask));
            errNoInternet.setCancelable(false);
            errNoInternet.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Balance.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog alert = errNoInternet.create();
            alert.show();
        }

        // background
        RelativeLayout rlBackground = findViewById(R.id.RelativeLayoutBalance);
        rlBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    //Create AsyncTask
    private class AsyncBalanceRequest extends AsyncTask<String, Void, JSONObject> {

        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(Balance.this).setTitle(getString(R.string.checkingBalance))
                    .setView(R.layout.selnevo_progress_dialog).create();
            // Non-cancelable, so the list can't be used until the request finishes.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = params[0];
            JSONObject jobj = null;

            if (url != null) {
                // A null or empty URL skips the download and yields null.
                if (params[0].length() >= 1) {
                    try {
                        URL urlPath = new URL(params[0]); // here is your URL path

                        URLConnection urlConnection = urlPath.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                        try {
                            String response = new InputStreamToString().convertStreamToString(in);
                            in.close();
                            if (response != null) {
                                try {
                                    // If parsing fails, the error is logged and jobj stays null,
                                    // so onPostExecute treats it like a failed download.
                                    jobj = new JSONObject(response);
                                } catch (JSONException e) {
                                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                                }
                                return jobj;
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            // Conversion errors are printed and fall through to the final return
                            // null.
                            e.printStackTrace();
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isDestroyed())  // rotated or closed while loading: the dialog's window went with the old screen
                return;
            selnevoProgressDialog.dismiss();
            // A single list object collects all rows, including the purchase row, and is also read
            // by the click handler.
            List<BalanceItem> listItemas = new ArrayList<>();

            if (result != null) {
                try {
                    // The bound is the count of all top-level keys, including PurchaseBalance. For
                    // keys Paragraph1, Paragraph2 and PurchaseBalance the length is 3: i=1 and i=2
                    // add rows, and i=3 is skipped by has(). Paragraph numbers above the key count
                    // are never read, so numbering must start at 1 without gaps.
                    for (int i = 1; i <= result.length(); i++) {
                        if (result.has("Paragraph"+i)) {
                            JSONObject Fromresult = result.getJSONObject("Paragraph"+i);
                            String Headline = "";
                            String Row1 = "";
                            String Row2 = "";
                            String Row3 = "";
                            String Row4 = "";
                            String Row5 = "";

                            // Missing fields become empty strings, so BalanceItem always gets six
                            // non-null values.
                            if (Fromresult.has("Headline")) {
                                Headline = Fromresult.getString("Headline");
                            }
                            if (Fromresult.has("Row1")) {
                                Row1 = Fromresult.getString("Row1");
                            }
                            if (Fromresult.has("Row2")) {
                                Row2 = Fromresult.getString("Row2");
                            }
                            if (Fromresult.has("Row3")) {
                                Row3 = Fromresult.getString("Row3");
                            }
                            if (Fromresult.has("Row4")) {
                                Row4 = Fromresult.getString("Row4");
                            }
                            if (Fromresult.has("Row5")) {
                                Row5 = Fromresult.getString("Row5");
                            }

                            listItemas.add(new BalanceItem(Headline, Row1, Row2, Row3, Row4, Row5));
                            // The same list object is passed every time, and the view redraws
                            // after each paragraph.
                            balanceAdapter.setItemList(listItemas);
                            balanceAdapter.notifyDataSetChanged();
                        }
                    }
                    // Read after the paragraphs, so it only changes the decision about the extra
                    // row below.
                    if (result.has("PurchaseBalance")) {
                        purchaseBalance = result.getBoolean("PurchaseBalance");
                    }
                } catch (JSONException e) {
                    // A JSONException stops parsing. Rows already added stay shown, and
                    // purchaseBalance keeps its earlier value if the flag was not reached.
                    e.printStackTrace();
                }
            } else {
                // On a null result a single unableFetchBalance row is shown, and because
                // purchaseBalance is still true, the purchase row follows it.
                BalanceItem balanceItem = new BalanceItem(getString(R.string.unableFetchBalance),
                        "", "", "", "", "");
                listItemas.add(balanceItem);
                balanceAdapter.setItemList(listItemas);
                balanceAdapter.notifyDataSetChanged();
            }
            // The purchase row is appended last, so it is the only position where position + 1
            // equals the list size.
            if (purchaseBalance) {
                BalanceItem balanceItem = new BalanceItem(getString(R.string.purchaseBalance),
                        "", "", "", "", "");
                listItemas.add(balanceItem);
                balanceAdapter.setItemList(listItemas);
                balanceAdapter.notifyDataSetChanged();
                // The listener is attached only when the purchase row exists; otherwise no row
                // reacts to clicks.
                lvBalance.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                // Only the final row responds, and the paragraph rows ignore taps.
                                if (position + 1 == listItemas.size()) {
                                    if (supplierCount > 1) {
                                        Intent intent = new Intent(Balance.this, RegularSuppliersBuyBalance.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(Balance.this, PurchaseBalance.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                );
            }
        }
    }
}
