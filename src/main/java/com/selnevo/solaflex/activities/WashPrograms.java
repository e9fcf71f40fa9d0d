/*
 * Shows the wash programs the server offers and takes the user through buying or starting one,
 * using a chain of network requests and dialogs. onCreate reads the site, phone number, hexcode
 * and subscription from shared preferences, colours the action bar and starts
 * AsyncWashProgramsRequest. That request's onPostExecute saves the server's flags in fields, fills
 * the list and attaches the row click handler. A click can first open an order-reference picker,
 * then sends an updateevent request through AsyncDefaultEventRequest; its response leads to
 * starting a reader, opening WashReceipt, a QR scan or a licence-plate question. A scan result
 * comes back through activityResultLauncher to handleScanResult, which opens a URL or sends a
 * startreader request through AsyncStartReaderRequest, so the fields carry state from one stage to
 * the next.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.Barcode;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.WashProgramAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;
import com.selnevo.solaflex.activities.classes.WashProgram;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one purchase flow in fields. The asynchronous callbacks below write these
 * fields, and dialog click handlers read them later, so each value depends on which requests have
 * already finished.
 */
public class WashPrograms extends AppCompatActivity {
    /**
     * Created empty in onCreate. It receives washPrograms only after the list request returns at
     * least one program.
     */
    private WashProgramAdapter adpt;
    /**
     * Rows have no click listener until the list response has been processed, so taps before then
     * do nothing.
     */
    private ListView lvWashPrograms;
    /**
     * Programs from the server's "products" array, in array order. Both the click position and
     * selectedProgram index into this list, so it has to stay in step with the adapter's items.
     */
    private ArrayList<WashProgram> washPrograms;
    /**
     * Opened in onCreate and read again inside several click handlers for "number", "aclgroup" and
     * "LoginUrl".
     */
    private SharedPreferences prefs;
    /**
     * Built in onCreate from the packageName string resource plus ".save"; a resource value of p
     * gives the file name p.save.
     */
    private String filename = null;
    /**
     * Empty when no number is saved. The row click handler treats empty as a guest and offers
     * login instead of a purchase.
     */
    private String mobileNr = null;
    private String siteUrl;
    /**
     * Set from the event response. When true, the subscriber shortcut to WashReceipt is skipped
     * and the QR question is asked instead.
     */
    private Boolean qrScanForUhfCustomersEnabled = false;
    /**
     * EventID from the updateevent response, passed to WashReceipt as the "statisticalEvent"
     * extra. It stays 0 if no response has included "EventID".
     */
    private int statisticalEventID;
    /**
     * Set from "LPR" in the event response and read only after the user declines the QR scan.
     */
    private Boolean lpr = false;
    /**
     * Index of the last row clicked. Later dialog handlers use it to find the program name for
     * WashReceipt, because the click position is not available there.
     */
    private int selectedProgram;
    /**
     * Saved hexcode from preferences. It takes priority over mobileNr when startreader URLs are
     * built, but ranks below orderReferenceHexcode after a QR scan.
     */
    private String hexcode;
    /**
     * Saved subscription value. In the receipt shortcut checks, any non-null value other than "0"
     * counts as subscribed.
     */
    private String subscription;
    /**
     * The next three strings and the option array fill the order-reference dialog. All come from
     * the wash program response and stay null if the server leaves them out.
     */
    private String orderReferenceTitle;
    private String orderReferenceMessage;
    private String orderReferenceChooseDepartment;
    /**
     * Hexcode of the department picked in the order-reference spinner, or "" when nothing is
     * selected. Once set, it stays set for the life of the activity: later updateevent URLs carry
     * it, handleScanResult uses it first, and it blocks the subscriber shortcut.
     */
    private String orderReferenceHexcode;
    /**
     * Each entry is read for "CustomerName" (spinner label) and "Hexcode" (the value stored when
     * that entry is chosen).
     */
    private JSONArray orderReferenceOptions;

    /**
     * Flags taken from the wash program response. Each AppWashPrograms* integer becomes true only
     * when it equals 1, and each flag keeps false if its key is missing.
     */
    private Boolean isAbm = false;
    private Boolean shouldAskForOrderReference = false;
    private Boolean redirectAfter = false;
    private Boolean showDiscount = false;
    private Boolean showPrice = false;
    private Boolean startDirectly = false;

    /**
     * Spinner adapter, created again each time the order-reference dialog opens.
     */
    private ArrayAdapter<String> spinAdpt;

    // ActivityResultLauncher is used by QR Code Scanner
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered while the fields are initialised, before the activity starts, as
                // registerForActivityResult requires; the scanner's result arrives here on the UI
                // thread.
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent scanIntent = result.getData();

                    // Cancelled scans are dropped without a message. With RESULT_OK the data
                    // intent is passed on even when it is null, and handleScanResult reports that
                    // case.
                    if (resultCode == RESULT_OK) {
                        handleScanResult(scanIntent);
                    }
                }
            });

    /**
     * Does not call super, so this activity is not finished; back starts MainActivity on top of
     * it.
     */
    @Override
    public void onBackPressed(){
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Applies the layout and preference-based theme, then starts the only request that fills the
     * list. Nothing is clickable until that request's onPostExecute runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        RelativeLayout rl = findViewById(R.id.RelativeLayoutProducts);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor)); // ToDo move this

        Intent intent = getIntent();
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // Empty defaults for both colours mean the theme code below leaves the default action bar
        // look unchanged.
        String topBarBackgroundColor = prefs.getString("AppTopBarColor", "");
        ActionBar actionBar = getSupportActionBar();
        String topBarForegroundColor = prefs.getString("AppTextColor", "");
        siteUrl = prefs.getString("site", "");
        if (siteUrl.length() <= 0) {
            siteUrl = getResources().getString(R.string.siteUrl); // Værdi i strings eller ændret med prefs sidst aktuel URL
        }

        // Theme
        if (actionBar != null) {
            // The preference value goes to Color.parseColor, which takes forms such as #RRGGBB.
            if (topBarBackgroundColor.length() > 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topBarBackgroundColor)));
            }
            if (topBarForegroundColor.length() > 0) {
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the one-argument form. Either way the title is wrapped in a font tag so the
                // saved text colour is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBar.setTitle(Html.fromHtml("<font color=" + topBarForegroundColor + ">" + intent.getStringExtra("title") + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionBar.setTitle(Html.fromHtml("<font color=" + topBarForegroundColor + ">" + intent.getStringExtra("title") + "</font>"));
                }
            } else {
                actionBar.setTitle(intent.getStringExtra("title"));
            }
        } else {
            // Without an action bar the plain activity title is set, and the saved colours are not
            // used.
            setTitle(intent.getStringExtra("title"));
        }
        // Empty defaults keep all three values non-null, so later length checks on them can run.
        mobileNr = prefs.getString("number", "");
        hexcode = prefs.getString("hexcode", "");
        subscription = prefs.getString("subscription", "");

        // Starts with an empty list so the ListView has an adapter before any data arrives.
        adpt = new WashProgramAdapter(new ArrayList<>(), this);
        lvWashPrograms = findViewById(R.id.lvReaders);
        lvWashPrograms.setAdapter(adpt);
        // Filled by the list request and handed to the adapter only if it is non-empty.
        washPrograms = new ArrayList<>();

        // With no connection, no request is sent and a non-cancelable dialog sends the user back
        // to MainActivity.
        if (new TestInternetConnection().isConnected(this)) {
            // resource=washprograms with options=true and json=true asks for the program list plus
            // the flags and order-reference data read in onPostExecute.
            new AsyncWashProgramsRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=washprograms&options=true&mobile=" + mobileNr + "&iwash=false&json=true");
        } else {
            // TODO test this...
            AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
            builder.setTitle(getString(R.string.internetAccessRequiredForTask));
            builder.setMessage(getString(R.string.returningStart));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Handles what the scanner returns. A URL code opens DisplayUrl, and a text code is treated as
     * a device identifier and sent to startreader. An empty result or a missing intent is logged
     * to the server when online and shown as an invalid QR dialog; any other barcode type is
     * ignored.
     */
    private void handleScanResult(Intent data) {
        String url = "";

        if (data != null) {
            // A missing extra gives 0, ML Kit's unknown type, which matches neither branch, so the
            // method ends without a dialog.
            int scanType = data.getIntExtra("Type", 0);

            if (scanType == Barcode.TYPE_URL) {
                // QR contains web address
                //Url, UrlDisplayValue and UrlRawValue can contain a value containing an url address.
                // The Url value is set in most situations. But if it is not, the other values can be used.

                url = data.getStringExtra("Url");
                String UrlDisplayValue = data.getStringExtra("UrlDisplayValue");
                String UrlRawValue = data.getStringExtra("UrlRawValue");
                String title = data.getStringExtra("Url_Title");

                // Tries Url first, then UrlDisplayValue, then UrlRawValue. For example, an empty
                // Url and a non-empty display value use the display value and ignore the raw one.
                if (url.length() <= 0) {
                    if (UrlDisplayValue.length() > 0) {
                        url = UrlDisplayValue;
                    } else if (UrlRawValue.length() > 0) {
                        url = UrlRawValue;
                    } else {
                        url = "";
                    }
                }

                if (url.length() > 0) {
                    // Opens the scanned address in DisplayUrl, using the scanner's Url_Title extra
                    // as the page title.
                    final Intent intent = new Intent(this, DisplayUrl.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else {
                    if (new TestInternetConnection().isConnected(this)) {
                        // The message is a fixed string joined with underscores, so it needs no
                        // encoding; url is empty at this point, so nothing extra is added.
                        new AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=Skanning_klar.Resultat_saknar_url." + url);
                    }

                    // Inform user of result
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog's only button just closes it, so the user stays on the program
                    // list and can scan again.
                    builder.setTitle(getString(R.string.invalidQR));
                    builder.setMessage(getString(R.string.somethingWrong));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else if (scanType == Barcode.TYPE_TEXT) {
                // Start reader
                String text = data.getStringExtra("Text");

                // Only non-empty text reaches the start request; empty text is logged and reported
                // the same way as an empty URL.
                if (text.length() > 0) {
                    // Start pump commandos goes here
                    String device = encodeQueryValue(text);
                    // Chooses who to bill in this order: the department hexcode from the
                    // order-reference dialog, then the saved hexcode, then the mobile number.
                    if (orderReferenceHexcode != null && orderReferenceHexcode.length() > 0) {
                        new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&hexcode=" + orderReferenceHexcode + "&device=" + device);
                    } else if (hexcode != null && hexcode.length() > 0) {
                        new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&hexcode=" + hexcode + "&device=" + device);
                    } else {
                        new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&mobile=" + mobileNr  + "&device=" + device);
                    }
                } else {
                    if (new TestInternetConnection().isConnected(this)) {
                        // Only the URL branch assigns url, so on this path it is still the empty
                        // string from the start of the method.
                        new AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=Skanning_klar.Resultat_saknar_text." + url);
                    }

                    // Inform user of result
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.invalidQR));
                    builder.setMessage(getString(R.string.somethingWrong));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        } else {
            // The intent is missing entirely. This message contains spaces and a comma, so unlike
            // the other logging calls it is URL-encoded; the checked encoding exception is caught
            // and printed.
            if (new TestInternetConnection().isConnected(this)) {
                try {
                    new AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=" + URLEncoder.encode("Skanning klar, intent saknas.", "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Inform user of result
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.invalidQR));
            builder.setMessage(getString(R.string.somethingWrong));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Encodes the value as UTF-8 form data for a query string. If an exception occurs it returns
     * "", and the server then receives an empty device value.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A one-way GET whose only visible effect is a debug log of the response body. Any failure
     * returns null, and onPostExecute ignores null.
     */
    private class AsyncSimpleLoggingRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String response = "";

            // Uses only the first argument. A null or empty URL returns null before any network
            // access.
            if ((null == strings[0]) || (strings[0].length() < 1)) {
                return null;
            } else {
                try {
                    // All network work here runs on the AsyncTask background thread; the body is
                    // read into a single string with InputStreamToString.
                    URL url = new URL(strings[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        response = new InputStreamToString().convertStreamToString(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (null == response) {
                        return null;
                    }
                    // Returns the raw body without parsing; the server's reply is not checked.
                    return response;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread and shows nothing to the user, whether or not the request
         * succeeded.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                // Log to keep track of result program-side
                Log.d("simple logging", result);
            }

            // TODO add error message to user?
        }
    }

    /**
     * Sends a startreader request while a modal progress dialog is on screen, then shows the
     * server's Title and Message. The Ok button goes to the wash-activated page or to
     * MainActivity, depending on redirectAfter.
     */
    private class AsyncStartReaderRequest extends AsyncTask<String, Void, JSONObject> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, one
         * before and one after the request.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs before doInBackground, so the dialog is visible for the whole
            // request.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WashPrograms.this)
                    .setTitle(getString(R.string.select_bay_start))
                    .setView(R.layout.selnevo_progress_dialog);
            selnevoProgressDialog = builder.create();
            selnevoProgressDialog.setCancelable(false); // if you want user to wait for some process to finish,
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jObj = null;
            String response = "";

            // A null or empty URL returns null, which still dismisses the dialog but shows no
            // result.
            if ((null == strings[0]) || (strings[0].length() < 1)) {
                return null;
            } else {
                try {
                    URL url = new URL(strings[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        response = new InputStreamToString().convertStreamToString(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (null == response) {
                        return null;
                    }
                    try {
                        // The body must be a JSON object. An array or plain text fails to parse,
                        // is logged under "JSON Parser" and the task returns null.
                        jObj = new JSONObject(response);
                        return jObj;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // Dismissed before the result is checked, so a failed request also removes the
            // progress dialog.
            selnevoProgressDialog.dismiss(); // the progress dialog

            // A null result (network, read or parse failure) shows nothing further, and the user
            // is back on the list.
            if (result != null) {
                String title = "";
                String message = "";
                // A missing key leaves an empty string, so the dialog can appear with a blank
                // title or message.
                if (result.has("Title")) {
                    try {
                        title = result.getString("Title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (result.has("Message")) {
                    try {
                        message = result.getString("Message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Inform user of result
                AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // redirectAfter comes from AppWashProgramsRedirectAfter in the list
                        // response. It is read when Ok is pressed, not when the request started.
                        if (redirectAfter) {
                            final Intent intent = new Intent(WashPrograms.this, DisplayUrl.class);
                            // The wash-activated page is a fixed path on the same site.
                            intent.putExtra("url", "https://" + siteUrl + "/about-m/wash-activated/");
                            intent.putExtra("title", getString(R.string.wash_activated));
                            startActivity(intent);
                        } else {
                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Handles the updateevent response for the chosen program. It saves EventID and the QR and LPR
     * flags, then takes one of three paths: a direct-start confirmation, an admin choice between
     * starting the reader and the normal flow, or the normal flow. The normal flow goes to
     * WashReceipt for subscribers or asks whether to scan a QR code; a non-empty "error" or a null
     * response shows a failure dialog that returns to MainActivity.
     */
    private class AsyncDefaultEventRequest extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jObj = null;
            String response = "";

            // Same URL guard as the other tasks; a null result here leads to the noResponse
            // dialog.
            if ((null == strings[0]) || (strings[0].length() < 1)) {
                return null;
            } else {
                try {
                    URL url = new URL(strings[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        response = new InputStreamToString().convertStreamToString(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (null == response) {
                        return null;
                    }
                    try {
                        jObj = new JSONObject(response);
                        return jObj;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result != null) {
                String error = "";
                String qrQuestion = "";
                String adminQuestion = "";
                String adminAnswer1 = "";
                String adminAnswer2 = "";
                String appStartReader = "";

                // All keys are read in one try block, so a value of the wrong type stops parsing
                // at that key and every later key keeps its default. For example, an "LPR" value
                // of 1 makes getBoolean throw, so error and all the question strings stay empty.
                try {
                    if (result.has("EventID")) {
                        statisticalEventID = result.getInt("EventID");
                    }
                    if (result.has("QrScanForUhfCustomersEnabled")) {
                        qrScanForUhfCustomersEnabled = result.getBoolean("QrScanForUhfCustomersEnabled");
                    }
                    if (result.has("LPR")) {
                        lpr = result.getBoolean("LPR");
                    }
                    if (result.has("error")) {
                        error = result.getString("error");
                    }
                    if (result.has("Title")) {
                        String title = result.getString("Title");
                    }
                    if (result.has("Message")) {
                        String message = result.getString("Message");
                    }
                    if (result.has("QR_Question")) {
                        qrQuestion = result.getString("QR_Question");
                    }
                    if (result.has("AdminQuestion")) {
                        adminQuestion = result.getString("AdminQuestion");
                    }
                    if (result.has("AdminAnswer1")) {
                        adminAnswer1 = result.getString("AdminAnswer1");
                    }
                    if (result.has("AdminAnswer2")) {
                        adminAnswer2 = result.getString("AdminAnswer2");
                    }
                    if (result.has("AppStartReader")) {
                        appStartReader = result.getString("AppStartReader");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty error string counts as success; any non-empty value, whatever its text,
                // goes to the failure dialog.
                if (error.length() <= 0) {
                    // startDirectly comes from the list response and is checked before both the
                    // admin and the normal paths.
                    if (startDirectly) {
                        // Ask user to confirm start with a 'yes', 'no' button
                        AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                        // Asks the user to confirm being at the wash and being charged; the dialog
                        // can only be closed with Yes or No.
                        builder.setTitle(getString(R.string.in_place));

                        builder.setMessage(getString(R.string.debit_your_account));

                        // Copied into a final local because appStartReader is reassigned above,
                        // and Java lets the anonymous listener capture only effectively final
                        // locals.
                        final String appStartReader_ = appStartReader;
                        builder.setCancelable(false);

                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (new TestInternetConnection().isConnected(WashPrograms.this)) {
                                    // On this path the request always names the mobile number and
                                    // the AppStartReader device from the event response.
                                    new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + appStartReader_);
                                } else {
                                    // Inform user of result
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                    builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                                    builder.setMessage(getString(R.string.returningStart));
                                    builder.setCancelable(false);

                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                        });

                        // No closes the dialog and leaves the user on the list, where another
                        // program can be chosen.
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else if (prefs.getString("aclgroup", "").equals("1") && appStartReader.length() > 0) {
                        // Ask admin how to proceed
                        AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                        // Admin path, reached only when aclgroup is "1" and the server named a
                        // reader. The negative button (AdminAnswer1) starts that reader; the
                        // positive button (AdminAnswer2) continues as a normal customer.
                        builder.setTitle(getString(R.string.youAdmin));
                        builder.setMessage(adminQuestion);

                        // Final copy so the nested listener can show the server's QR question.
                        final String qrQuestion_ = qrQuestion;
                        builder.setPositiveButton(adminAnswer2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Subscriber shortcut: subscription is set and not "0", QR
                                // scanning for these customers is off, and no department hexcode
                                // is chosen. For example, subscription "1", flag false and an
                                // empty orderReferenceHexcode open WashReceipt directly.
                                if (subscription != null && !subscription.equals("0") && !qrScanForUhfCustomersEnabled && (orderReferenceHexcode == null || orderReferenceHexcode.length() <= 0)) {
                                    final Intent intent = new Intent(WashPrograms.this, WashReceipt.class);
                                    String[] products = new String[20];
                                    // Only the first slot is filled, with the selected program's
                                    // name; the other slots stay null.
                                    products[0] = washPrograms.get(selectedProgram).getName();
                                    intent.putExtra("products", products);
                                    intent.putExtra("statisticalEvent", statisticalEventID);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                    builder.setMessage(qrQuestion_);

                                    builder.setCancelable(false);

                                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (new TestInternetConnection().isConnected(WashPrograms.this)) {
                                                // When online, the decision to scan is logged first.
                                                // The scanner then starts through
                                                // activityResultLauncher, so its result comes back
                                                // to handleScanResult.
                                                new AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=Ska_skanna_QR-kod");
                                            }
                                            Intent intent = new Intent(WashPrograms.this, ScanQRCode.class);
                                            activityResultLauncher.launch(intent);
                                        }
                                    });

                                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the scan is declined, the flow continues only
                                            // when licence-plate recognition is on and order
                                            // references are not used; otherwise the user returns
                                            // to MainActivity.
                                            if (lpr && !shouldAskForOrderReference) {
                                                // With a saved hexcode the user goes straight to
                                                // WashReceipt; without one, the server's LPR
                                                // question is asked.
                                                if (hexcode.length() > 0) {
                                                    final Intent intent = new Intent(WashPrograms.this, WashReceipt.class);
                                                    String[] products = new String[20];
                                                    products[0] = washPrograms.get(selectedProgram).getName();
                                                    intent.putExtra("products", products);
                                                    intent.putExtra("statisticalEvent", statisticalEventID);
                                                    startActivity(intent);
                                                } else {
                                                    String license_question = "";

                                                    try {
                                                        // result is the parameter of onPostExecute, captured
                                                        // by this listener, so the question comes from the
                                                        // same response when the button is pressed.
                                                        if (result.has("LPR_Question")) {
                                                            license_question = result.getString("LPR_Question");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                                    builder.setMessage(license_question);
                                                    builder.setCancelable(false);

                                                    // Yes opens the server's ExtendedURL in DisplayUrl,
                                                    // titled with ExtendedText; missing keys give empty
                                                    // strings.
                                                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            String extendedUrl = "";
                                                            String extendedTitle = "";

                                                            try {
                                                                if (result.has("ExtendedText")) {
                                                                    extendedTitle = result.getString("ExtendedText");
                                                                }
                                                                if (result.has("ExtendedURL")) {
                                                                    extendedUrl = result.getString("ExtendedURL");
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            final Intent intent = new Intent(WashPrograms.this, DisplayUrl.class);
                                                            intent.putExtra("title", extendedTitle);
                                                            intent.putExtra("url", extendedUrl);
                                                            startActivity(intent);
                                                        }
                                                    });

                                                    // No returns to MainActivity without starting
                                                    // anything.
                                                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    });

                                                    AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();
                                                }
                                            } else {
                                                final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                        });

                        // The AdminAnswer1 button reads AppStartReader again from the captured
                        // response, because the outer local cannot be captured, and starts that
                        // reader using the saved hexcode or else the mobile number.
                        builder.setNegativeButton(adminAnswer1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String appStartReader = "";

                            try {
                                if (result.has("AppStartReader")) {
                                    appStartReader = result.getString("AppStartReader");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                                // The outer branch already required a non-empty value, so this
                                // check only guards the fresh read.
                                if (appStartReader.length() > 0) {
                                    // Start pump
                                    if (hexcode != null && hexcode.length() > 0) {
                                        // Unlike handleScanResult, this path never uses the
                                        // department hexcode; it uses only the saved hexcode or
                                        // the mobile number.
                                        new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&hexcode=" + hexcode + "&device=" + appStartReader);
                                    } else {
                                        new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&mobile=" + mobileNr + "&device=" + appStartReader);
                                    }
                                }
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // Normal customer path, using the same receipt conditions as the admin's
                        // AdminAnswer2 branch.
                        if (subscription != null && !subscription.equals("0") && !qrScanForUhfCustomersEnabled && (orderReferenceHexcode == null || orderReferenceHexcode.length() <= 0)) {
                            final Intent intent = new Intent(WashPrograms.this, WashReceipt.class);
                            String[] products = new String[20];
                            products[0] = washPrograms.get(selectedProgram).getName();
                            intent.putExtra("products", products);
                            intent.putExtra("statisticalEvent", statisticalEventID);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                            // If QR_Question was missing, qrQuestion is empty and the yes/no
                            // dialog has no message.
                            builder.setMessage(qrQuestion);

                            builder.setCancelable(false);

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (new TestInternetConnection().isConnected(WashPrograms.this)) {
                                        new AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=Ska_skanna_QR-kod");
                                    }
                                    Intent intent = new Intent(WashPrograms.this, ScanQRCode.class);
                                    activityResultLauncher.launch(intent);
                                }
                            });

                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Handles a declined scan the same way as the admin branch:
                                    // LPR must be on and order references unused, then the saved
                                    // hexcode decides between WashReceipt and the LPR question.
                                    if (lpr && !shouldAskForOrderReference) {
                                        if (hexcode.length() > 0) {
                                            final Intent intent = new Intent(WashPrograms.this, WashReceipt.class);
                                            String[] products = new String[20];
                                            products[0] = washPrograms.get(selectedProgram).getName();
                                            intent.putExtra("products", products);
                                            intent.putExtra("statisticalEvent", statisticalEventID);
                                            startActivity(intent);
                                        } else {
                                            String license_question = "";

                                            try {
                                                if (result.has("LPR_Question")) {
                                                    license_question = result.getString("LPR_Question");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The question text comes from the captured response,
                                            // read when No is pressed rather than when the
                                            // response arrived.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                            builder.setMessage(license_question);
                                            builder.setCancelable(false);

                                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String extendedUrl = "";
                                                    String extendedTitle = "";

                                                    try {
                                                        if (result.has("ExtendedText")) {
                                                            extendedTitle = result.getString("ExtendedText");
                                                        }
                                                        if (result.has("ExtendedURL")) {
                                                            extendedUrl = result.getString("ExtendedURL");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Opens the server's extended page; with both keys
                                                    // missing, DisplayUrl receives an empty URL and
                                                    // title.
                                                    final Intent intent = new Intent(WashPrograms.this, DisplayUrl.class);
                                                    intent.putExtra("title", extendedTitle);
                                                    intent.putExtra("url", extendedUrl);
                                                    startActivity(intent);
                                                }
                                            });

                                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    } else {
                                        final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                } else { //  if (error.length() <= 0)
                    // Inform user of result
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                    // A server-reported error on the event shows this dialog; its Ok button
                    // returns to MainActivity.
                    builder.setTitle(getString(R.string.technicalDifficulties));
                    builder.setMessage(getString(R.string.updateEventFailed));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else { // if (result != null)
                // Inform user of result
                AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                // A null result covers no response, a read failure or a body that was not a JSON
                // object.
                builder.setTitle(getString(R.string.technicalDifficulties));
                builder.setMessage(getString(R.string.noResponse));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Loads the program list and the flags that shape the rest of the flow. Its onPostExecute must
     * finish before any row responds, because the click listener is attached only there.
     */
    private class AsyncWashProgramsRequest extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jObj = null;
            String response = "";

            // Same URL guard; a null result from it shows nothing, and the list stays empty.
            if ((null == strings[0]) || (strings[0].length() < 1)) {
                return null;
            } else {
                try {
                    URL url = new URL(strings[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    try {
                        response = new InputStreamToString().convertStreamToString(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (null == response) {
                        return null;
                    }
                    try {
                        jObj = new JSONObject(response);
                        return jObj;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (result != null) {
                String title = null;
                String message = null;

                // One try block covers every key. A failure on one product (for example a missing
                // "Description") stops the loop, but programs already added stay in the list and
                // are still shown.
                try {
                    if (result.has("Title")) {
                        title = result.getString("Title");
                    }
                    if (result.has("Message")) {
                        message = result.getString("Message");
                    }
                    // isAbm is read before products, as are showDiscount and showPrice, so each
                    // WashProgram built below gets this response's values.
                    if (result.has("Abm")) {
                        isAbm = result.getBoolean("Abm");
                    }

                    if (result.has("AppWashProgramsOrderRef")) {
                        // AppWashProgramsOrderRef 1 gives true; 0, 2 or any other integer gives
                        // false.
                        shouldAskForOrderReference = (result.getInt("AppWashProgramsOrderRef") == 1);
                    }
                    if (result.has("AppWashProgramsRedirectAfter")) {
                        redirectAfter = (result.getInt("AppWashProgramsRedirectAfter") == 1);
                    }
                    if (result.has("AppWashProgramsShowDiscount")) {
                        showDiscount = (result.getInt("AppWashProgramsShowDiscount") == 1);
                    }
                    if (result.has("AppWashProgramsShowPrice")) {
                        showPrice = (result.getInt("AppWashProgramsShowPrice") == 1);
                    }
                    if (result.has("AppWashProgramsStartDirectly")) {
                        startDirectly = (result.getInt("AppWashProgramsStartDirectly") == 1);
                    }

                    if (result.has("OrderRefTitle")) {
                        orderReferenceTitle = result.getString("OrderRefTitle");
                    }
                    if (result.has("OrderRefMessage")) {
                        orderReferenceMessage = result.getString("OrderRefMessage");
                    }
                    if (result.has("OrderRefChooseDepartment")) {
                        orderReferenceChooseDepartment = result.getString("OrderRefChooseDepartment");
                    }
                    if (result.has("OrderReferenceOptions")) {
                        // Kept as the raw JSONArray; the dialog reads entries from it by index
                        // each time it opens.
                        orderReferenceOptions = result.getJSONArray("OrderReferenceOptions");
                    }

                    if (result.has("products")) {
                        // A missing or empty "products" array leaves washPrograms empty, which
                        // leads to the Title/Message branch below.
                        JSONArray programs = result.getJSONArray("products");
                        if (programs.length() > 0) {
                            for (int i = 0; i < programs.length(); i++) {
                                JSONObject program = programs.getJSONObject(i);
                                // Prices go from double to string to float, so 49.5 becomes "49.5"
                                // and then 49.5f. The fourth argument is always empty, and
                                // subscription comes from preferences rather than from this
                                // response.
                                washPrograms.add(new WashProgram(
                                        program.getString("Name"),
                                        Float.parseFloat("" + program.getDouble("FullPrice")),
                                        Float.parseFloat("" + program.getDouble("DiscountedPrice")),
                                        "",
                                        program.getInt("EventID"),
                                        program.getInt("Washoptions"),
                                        subscription,
                                        isAbm,
                                        showDiscount,
                                        showPrice,
                                        program.getString("Description")
                                ));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a non-empty list gets the click listener. An empty list shows the server's
                // Title and Message if both were sent; otherwise nothing is shown and the list
                // stays blank.
                if (washPrograms.size() > 0) {
                    // Hands over the same washPrograms instance that the click handlers index
                    // into.
                    adpt.setItemList(washPrograms);
                    adpt.notifyDataSetChanged();

                    lvWashPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Saved because later dialogs need the program but do not receive the
                            // position.
                            selectedProgram = position;

                            // An empty saved number marks a guest, who is offered account creation
                            // or login instead.
                            if (mobileNr.length() > 0) {
                                Log.d("should ask", shouldAskForOrderReference ? "yes" : "no");
                                // When order references are on, a department must be chosen before
                                // the event request; otherwise the request is sent at once.
                                if (shouldAskForOrderReference) {
                                    // Create custom dialog object
                                    final Dialog dialog = new Dialog(WashPrograms.this);
                                    // Hide dialog title
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    // Set the layout for the dialog
                                    dialog.setContentView(R.layout.order_reference_dialog);
                                    // Cancel dialog touching outside screen
                                    dialog.setCancelable(true);
                                    // Set background
                                    Window window = dialog.getWindow();
                                    // Clears the default window background, then applies the
                                    // rounded-corner drawable.
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    window.setBackgroundDrawableResource(R.drawable.roundedcorners_white);

                                    Button dialogButton = dialog.findViewById(R.id.OrderReferenceDialogButton);
                                    ((TextView) dialog.findViewById(R.id.OrderReferenceDialogTitle)).setText(orderReferenceTitle);
                                    ((TextView) dialog.findViewById(R.id.OrderReferenceDialogMessage)).setText(orderReferenceMessage);

                                    Spinner options = dialog.findViewById(R.id.OrderReferenceDialogSpinner);
                                    // A new adapter is created each time, so options from an
                                    // earlier dialog do not pile up.
                                    spinAdpt = new ArrayAdapter<String>(WashPrograms.this, R.layout.spinner_item);
                                    spinAdpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                    options.setAdapter(spinAdpt);

                                    // Options are listed by CustomerName in array order; an entry
                                    // that fails to parse is left out of the spinner.
                                    for (int i = 0; i < orderReferenceOptions.length(); i++) {
                                        try {
                                            JSONObject orderReferenceOption = orderReferenceOptions.getJSONObject(i);
                                            spinAdpt.add(orderReferenceOption.getString("CustomerName"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A spinner position maps to the same index in
                                    // orderReferenceOptions. A spinner normally reports its first
                                    // item as selected once it is laid out, so
                                    // orderReferenceHexcode gets the first entry's hexcode without
                                    // the user touching it.
                                    options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                JSONObject orderReferenceOption = orderReferenceOptions.getJSONObject(position);
                                                orderReferenceHexcode = orderReferenceOption.getString("Hexcode");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                            // Set to "" rather than null, so the button's length
                                            // check blocks the request.
                                            orderReferenceHexcode = "";
                                        }
                                    });

                                    dialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the dialog first. With no hexcode selected,
                                            // the button only closes it and nothing is sent.
                                            dialog.dismiss();
                                            Log.d("hexcode", "" + orderReferenceHexcode);
                                            if (orderReferenceHexcode != null && orderReferenceHexcode.length() > 0) {
                                                // Uses the row saved in selectedProgram before the
                                                // dialog opened. The URL carries mobile, event id,
                                                // json=true and the chosen hexcode; event 12 with
                                                // hexcode H ends in &event=12&json=true&hexcode=H.
                                                WashProgram wp = washPrograms.get(selectedProgram);

                                                // "&json=true" to use JSON
                                                String requestUrl = "https://" + siteUrl + "/api/mobile.php?resource=updateevent&mobile=" + mobileNr + "&event=" + wp.getEventID() + "&json=true";

                                                if (orderReferenceHexcode != null && orderReferenceHexcode.length() > 0) {
                                                    requestUrl += "&hexcode=" + orderReferenceHexcode;
                                                }

                                                // The connection is checked on the UI thread just
                                                // before the request starts; with no connection, a
                                                // dialog sends the user to MainActivity.
                                                if (new TestInternetConnection().isConnected(WashPrograms.this)) {
                                                    new AsyncDefaultEventRequest().execute(requestUrl);
                                                } else {
                                                    // TODO return to start. why?

                                                    // Inform user of result
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                                    builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                                                    builder.setMessage(getString(R.string.returningStart));
                                                    builder.setCancelable(false);

                                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();
                                                }
                                            }
                                        }
                                    });

                                    // Can be cancelled by touching outside it, and cancelling
                                    // leaves any hexcode the spinner already set.
                                    dialog.show();
                                } else {
                                    // Normal behavior
                                    WashProgram wp = washPrograms.get(position);

                                    // "&json=true" to use JSON
                                    String requestUrl = "https://" + siteUrl + "/api/mobile.php?resource=updateevent&mobile=" + mobileNr + "&event=" + wp.getEventID() + "&json=true";

                                    // A department hexcode is added only if one was chosen earlier
                                    // in this activity; otherwise the event is identified by
                                    // mobile number alone.
                                    if (orderReferenceHexcode != null && orderReferenceHexcode.length() > 0) {
                                        requestUrl += "&hexcode=" + orderReferenceHexcode;
                                    }

                                    if (new TestInternetConnection().isConnected(WashPrograms.this)) {
                                        // The response is handled by
                                        // AsyncDefaultEventRequest.onPostExecute, which decides
                                        // the next dialog.
                                        new AsyncDefaultEventRequest().execute(requestUrl);
                                    } else {
                                        // TODO return to start. why?

                                        // Inform user of result
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                        builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                                        builder.setMessage(getString(R.string.returningStart));
                                        builder.setCancelable(false);

                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                }
                            } else {

                                // Tell guest to login or sign up
                                AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                                builder.setTitle(getString(R.string.not_logged_in));

                                builder.setCancelable(false);

                                builder.setPositiveButton(getString(R.string.create_account), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both buttons open the same LoginUrl path under the site;
                                        // only the DisplayUrl title differs.
                                        String url = prefs.getString("LoginUrl", "");

                                        final Intent intent = new Intent(WashPrograms.this, DisplayUrl.class);
                                        intent.putExtra("url", "https://" + siteUrl + url);
                                        intent.putExtra("title", getString(R.string.create_account));
                                        startActivity(intent);
                                    }
                                });

                                builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = prefs.getString("LoginUrl", "");
                                        final Intent intent = new Intent(WashPrograms.this, DisplayUrl.class);
                                        intent.putExtra("url", "https://" + siteUrl + url);
                                        intent.putExtra("title", getString(R.string.login));
                                        startActivity(intent);
                                    }
                                });

                                // Cancel only closes the dialog, and the guest stays on the list.
                                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    });

                } else if (null != title && title.length() >= 0 && null != message && message.length() >= 0) {
                    // Inform user of result
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashPrograms.this);
                    // Reached when the list is empty but both Title and Message were sent; Ok
                    // returns to MainActivity.
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(WashPrograms.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }
}
