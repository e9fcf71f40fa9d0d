/*
 * Shows the products offered for one reader device and starts that reader through a web API.
 * onCreate styles the action bar from colors saved in a private SharedPreferences file. onResume
 * reads the stored mobile number and the device ID from the launch intent, then sends a scanreader
 * request once per activity instance through AsyncScanReaderRequest. Depending on the response,
 * that request opens a quantity-selection page, fills the list, or fires AsyncStartReaderRequest,
 * either at once or when an item is tapped. The start response then opens a payment page, a
 * ProductsDialog with options, or an alert that leads back to MainActivity. Both tasks fetch their
 * URL off the UI thread and parse the body as JSON, and they pass null on to onPostExecute when
 * any step fails.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.ProductSlashMinuteListAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.ProductSlashMinute;
import com.selnevo.solaflex.activities.classes.ProductsDialog;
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

public class Products extends AppCompatActivity {
    private ListView lvProducts;
    /**
     * Also works as a once-only marker: it is null until the first onResume builds it, and
     * onResume checks it to skip the scan on later resumes.
     */
    private ProductSlashMinuteListAdapter adpt;
    /**
     * The file name is built from the packageName string plus ".save", and every preference read
     * goes through prefs opened on that file in private mode.
     */
    private String filename = null;
    private SharedPreferences prefs;
    private ActionBar bar;

    /**
     * Set in onResume from the "number" preference, or the "Couldn't load data" default, and
     * placed into every request URL as it stands.
     */
    private String mobileNr = null;
    /**
     * Taken from the "ID" intent extra, and stays null when the intent has no extras.
     */
    private String deviceID = null;
    private String design = null;
    /**
     * An empty string in this field or in appTextColor means the default action bar look is kept.
     */
    private String appTopBarColor;
    private String appTextColor;
    /**
     * Set from the scan response "Name", then shown as the title and passed as the "title" extra
     * to the quantity-selection page.
     */
    private String readerName = null;

    /**
     * Chooses the form of every startreader request built from a product. 0 adds quantity and
     * extra, 1 sends only mobile and device, and any other value sends nothing from those product
     * paths.
     */
    private int productList = 0;

    /**
     * Back starts MainActivity instead of calling super, so this screen is not finished here.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunbed);
        RelativeLayout rl = findViewById(R.id.RelativeLayoutSunbed);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
        filename = this.getString(R.string.packageName) + ".save";
        // Only the two colors are read here; mobile number and device ID are read in onResume, so
        // they are refreshed every time the screen comes back.
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        appTopBarColor = prefs.getString("AppTopBarColor", "");
        bar = getSupportActionBar();
        appTextColor = prefs.getString("AppTextColor", "");
        if (bar != null){
            // Color.parseColor takes forms such as "#RRGGBB"; a non-empty value it cannot read
            // throws IllegalArgumentException.
            if (appTopBarColor.length() > 0) {
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }
            if (appTextColor.length() > 0) {
                // The two-argument Html.fromHtml exists only from API 24, so older versions use
                // the one-argument form. With appTextColor "#FFFFFF" the title becomes "<font
                // color=#FFFFFF>…</font>", and the title text is drawn white.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + getString(R.string.tvAppHeadlineProducts) + "</font>",Html.FROM_HTML_MODE_LEGACY));
                } else {
                    bar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + getString(R.string.tvAppHeadlineProducts) + "</font>"));
                }
            } else {
                bar.setTitle(getString(R.string.tvAppHeadlineProducts));
            }
        } else {
            // Without a support action bar, the plain activity title is set, and no color is
            // applied.
            setTitle(getString(R.string.tvAppHeadlineProducts));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        filename = this.getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        mobileNr = prefs.getString("number", "Couldn't load data");
        Bundle extras = getIntent().getExtras();
        // Starting MainActivity does not end this method, so the code below still runs with
        // deviceID as left from before.
        if (extras != null) {
            deviceID = extras.getString("ID");
        } else {
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
        }
        // The reader is scanned once: coming back from a page or payment this screen opened doesn't scan it again.
        if (adpt != null)
            return;
        // The adapter starts empty and is attached before the scan, so onPostExecute only has to
        // swap in the item list.
        adpt = new ProductSlashMinuteListAdapter(new ArrayList<>(), this);
        lvProducts = findViewById(R.id.lvReaders);
        lvProducts.setAdapter(adpt);
        // Without a connection no request is made; the only way forward is the dialog's OK button.
        if (new TestInternetConnection().isConnected(this)) {
            String urlWithHeader;
            String site = prefs.getString("site", "");
            // A "site" preference overrides the built-in siteUrl resource, and an empty one falls
            // back to it. Every URL builder below repeats this check.
            if (site.length() <= 0){
                site = getResources().getString(R.string.siteUrl);
            }
            urlWithHeader = "https://" + site + "/api/mobile.php?resource=scanreader&id=" + deviceID + "&mobile=" + mobileNr + "&json=true";
            new AsyncScanReaderRequest().execute(urlWithHeader);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internetAccessRequiredForTask));
            builder.setMessage(getString(R.string.returningStart));
            // The dialog cannot be dismissed with Back or by touching outside it, so OK, which
            // opens MainActivity, is the only exit.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Products.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Fetches the scan URL, then on the UI thread reads the response keys to decide between a
     * page, a list or a start request.
     */
    private class AsyncScanReaderRequest extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result from a network or parse failure goes to the final else branch, which
            // still sends a plain start request.
            if (result != null) {
                // Stays false only if parsing fails before "Success" has been read
                Boolean isSuccess = false;
                List<ProductSlashMinute> finalResult = new ArrayList<>();
                String title = "";
                String msg = "";
                try {
                    // Missing Title or Message keys leave empty strings, which the failure alert
                    // then shows as they are.
                    if(result.has("Title")){
                        title = result.getString("Title");
                    }else{
                        title = "";
                    }
                    if(result.has("Message")){
                        msg = result.getString("Message");
                    }else{
                        msg = "";
                    }
                    // Only an integer value of 1 counts as success; any other value or a missing
                    // key means failure.
                    if(result.has("Success")){
                        if(result.getInt("Success") == 1){
                            isSuccess = true;
                        }else{
                            isSuccess = false;
                        }
                    }else{
                        isSuccess = false;
                    }
                    if(result.has("Name")){
                        readerName = result.getString("Name");
                        // The reader name replaces the title only when it is non-empty and
                        // productList is 0, and the top bar color is set again together with it.
                        if(readerName.length() > 0 && productList == 0){
                            if(bar != null){
                                if(appTopBarColor.length() > 0){
                                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
                                }
                                if (appTextColor.length() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        bar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + readerName + "</font>",Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        bar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + readerName + "</font>"));
                                    }
                                } else {
                                    bar.setTitle(readerName);
                                }
                            }else{
                                setTitle(readerName);
                            }
                        }
                    }
                    // A TimeOptions key opens the quantity-selection page in DisplayUrl while
                    // parsing carries on. The empty-list branch below checks for this key, so no
                    // start request is sent alongside the page.
                    if(result.has("TimeOptions")){
                        String site = prefs.getString("site", "");
                        if (site.length() <= 0) {
                            site = getResources().getString(R.string.siteUrl);
                        }
                        String urlWithHeader = "https://" + site + "/mobile-page/quantity-selection/reader/" + deviceID + "/mobile/" + mobileNr;
                        Log.d("url",urlWithHeader);
                        Intent intent = new Intent(Products.this, DisplayUrl.class);
                        intent.putExtra("title",readerName);
                        intent.putExtra("url", urlWithHeader);
                        startActivity(intent);
                    }
                    if(result.has("Products")){
                        // Each entry must hold EventID, Name, YourPrice and FullPrice. A missing
                        // key throws JSONException, which the catch below handles, and finalResult
                        // keeps the entries added before it.
                        JSONArray products = result.getJSONArray("Products");
                        for(int i = 0;i < products.length(); i++){
                            JSONObject product = products.getJSONObject(i);
                            finalResult.add(new ProductSlashMinute(product.getInt("EventID"),product.getString("Name"), product.getString("YourPrice"), product.getString("FullPrice"), 0, "", true));
                        }
                    }
                    if(result.has("Product")){
                        JSONObject product = result.getJSONObject("Product");
                        // A single "Product" object gets event ID 0 and is added after any
                        // "Products" entries, so it can add to the list rather than replace it.
                        finalResult.add(new ProductSlashMinute(0, product.getString("Name"), product.getString("YourPrice"), product.getString("FullPrice"), 0, "", true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list size picks the next step: more than one item waits for a tap, one item
                // starts at once, and zero items without TimeOptions start with no quantity.
                if (isSuccess) {
                    adpt.setItemList(finalResult);
                    adpt.notifyDataSetChanged();
                        if(finalResult.size() > 1) {
                            // position indexes finalResult, the list just handed to the adapter.
                            // Each tap launches a new AsyncStartReaderRequest, so repeated taps
                            // send repeated requests.
                            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ProductSlashMinute product = finalResult.get(position);
                                    String site = prefs.getString("site", "");
                                    if (site.length() <= 0) {
                                        site = getResources().getString(R.string.siteUrl);
                                    }
                                    if(productList == 0){
                                        // An item whose getFullPrice() is "30" sends
                                        // "&quantity=30&extra=" followed by that item's
                                        // getMinute() value.
                                        new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID + "&quantity=" + product.getFullPrice() + "&extra=" + product.getMinute());
                                    }else if(productList == 1){
                                        new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID);
                                    }
                                }
                            });
                        } else if (finalResult.size() == 1){
                            // With exactly one product there is no choice to make, so the start
                            // request is sent without waiting for a tap.
                            ProductSlashMinute product = finalResult.get(0);
                            String site = prefs.getString("site", "");
                            if (site.length() <= 0) {
                                site = getResources().getString(R.string.siteUrl);
                            }
                            if(productList == 0){
                                new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID + "&quantity=" + product.getFullPrice() + "&extra=" + product.getMinute());
                            }else if(productList == 1){
                                new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID);
                            }
                    } else if (finalResult.size() == 0 && !result.has("TimeOptions")) {
                           String site = prefs.getString("site", "");
                           if (site.length() <= 0) {
                               site = getResources().getString(R.string.siteUrl);
                           }
                           new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID);
                    }
                } else {
                    // The server's Title and Message explain the failure, and OK returns to
                    // MainActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Products.this);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Products.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                String site = prefs.getString("site", "");
                if (site.length() <= 0) {
                    site = getResources().getString(R.string.siteUrl);
                }
                // Without a scan response the reader is still started, using only mobile number
                // and device ID.
                new AsyncStartReaderRequest().execute("https://" + site + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + deviceID);
            }
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            JSONObject result = null;
            if (url[0] != null){
                if(url[0].length() >= 1){
                    try{
                        URL mobileUrl = new URL(url[0]);
                        URLConnection urlConnection = mobileUrl.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        try{
                            InputStreamToString iTSObject = new InputStreamToString();
                            String returnString = iTSObject.convertStreamToString(in);
                            in.close();
                            if(returnString != null){
                                try {
                                    result = new JSONObject(returnString);
                                } catch (JSONException e) {
                                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }catch (MalformedURLException e){
                        e.printStackTrace();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Sends a startreader request while a non-cancelable progress dialog is shown, then acts on
     * the payment options the server returns.
     */
    private class AsyncStartReaderRequest extends AsyncTask<String, Void, JSONObject> {

        /**
         * Created in onPreExecute on the UI thread, and dismissed before onPostExecute looks at
         * the result, so it closes on every outcome, null included.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(Products.this)
                    .setTitle(getString(R.string.select_bay_start))
                    .setView(R.layout.selnevo_progress_dialog).create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            selnevoProgressDialog.dismiss();
            // A null result only closes the progress dialog, and the user stays on this screen.
            if (result != null) {
                Boolean showDialog;
                Log.d("result", result.toString());
                try {
                    String name = "";
                    String msg = "";
                    String webPayURL = "";
                    String directPayment = "";
                    String buyBalance = "";
                    String createAccount = "";
                    String login = "";
                    if(result.has("Title")){
                        name = result.getString("Title");
                    }
                    if(result.has("Message")){
                        msg = result.getString("Message");
                    }
                    // Only an integer Options value of 1 selects the options dialog; any other
                    // value or a missing key does not.
                    if(result.has("Options")){
                        if(result.getInt("Options") == 1){
                            showDialog = true;
                        }else{
                            showDialog = false;
                        }
                    }else{
                        showDialog = false;
                    }
                    if(result.has("SwishWebPay")){
                        webPayURL = result.getString("SwishWebPay");
                    }
                    if(result.has("DirectPayment")){
                        directPayment = result.getString("DirectPayment");
                    }
                    if(result.has("BuyBalance")){
                        buyBalance = result.getString("BuyBalance");
                    }
                    if(result.has("CreateAccount")){
                        createAccount = result.getString("CreateAccount");
                    }
                    if(result.has("Login")){
                        login = result.getString("Login");
                    }
                    // Without options, a non-empty SwishWebPay URL opens in DisplayUrl. With
                    // Options 1, ProductsDialog gets every collected string, with empty ones for
                    // missing keys. Otherwise an alert shows Title and Message. For example,
                    // {"Options":0} with no SwishWebPay ends in that alert.
                    if (!showDialog && webPayURL.length() > 0){
                        Intent intent = new Intent(Products.this, DisplayUrl.class);
                        intent.putExtra("url", webPayURL);
                        startActivity(intent);
                    } else if(showDialog){
                        ProductsDialog pd = new ProductsDialog(Products.this, name, directPayment, buyBalance, createAccount, login, webPayURL);
                        pd.show();
                        // The window width is widened to the full screen width and the height
                        // wraps its content.
                        pd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(Products.this);
                        builder.setTitle(name);
                        builder.setMessage(msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Products.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            JSONObject result = null;
            if (url[0] != null){
                if(url[0].length() >= 1){
                    try{
                        URL mobileUrl = new URL(url[0]);
                        URLConnection urlConnection = mobileUrl.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        try{
                            InputStreamToString iTSObject = new InputStreamToString();
                            String returnString = iTSObject.convertStreamToString(in);
                            in.close();
                            if(returnString != null){
                                try {
                                    result = new JSONObject(returnString);
                                } catch (JSONException e) {
                                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }catch (MalformedURLException e){
                        e.printStackTrace();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }
}
