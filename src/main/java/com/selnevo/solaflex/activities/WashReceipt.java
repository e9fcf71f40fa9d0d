/*
 * Shows a receipt screen after a wash purchase, listing the chosen products and styling the action
 * bar from values saved in shared preferences. When a positive statistical event id arrives,
 * onCreate asks the server for a check. An "OK" reply opens a dialog that can launch the QR
 * scanner through activityResultLauncher. Its result goes to handleScanResult, which either opens
 * a scanned URL in DisplayUrl or sends scanned text as a device id to the start-reader endpoint.
 * That endpoint's JSON Title and Message are then shown before returning to MainActivity. The
 * fields set in onCreate (prefs, siteUrl, mobile, hexcode) are shared state read later by the scan
 * handler and the background tasks.
 */
package com.selnevo.solaflex.activities;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.Barcode;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field except the launcher is filled in onCreate. The later callbacks and AsyncTasks read
 * those fields, so they rely on onCreate having already run.
 */
public class WashReceipt extends AppCompatActivity {
    /**
     * Built in onCreate as the packageName resource plus ".save". It names the private preferences
     * file that holds colors, site and phone data.
     */
    private String filename = null;
    private TextView tvWashProgram;
    private SharedPreferences prefs;
    private String siteUrl;
    private String mobile = null;
    /**
     * Read with a default of "", so after onCreate it is non-null. An empty value makes the
     * start-reader request identify the user by mobile number instead.
     */
    private String hexcode = null;
    /**
     * Taken from the "statisticalEvent" extra with default 0. Only a value above 0 triggers the
     * server check at the end of onCreate.
     */
    private int statisticalEventID;
    /**
     * super.onBackPressed() is never called. Back therefore does not finish this screen but starts
     * MainActivity on top of it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wash_receipt);

        RelativeLayout rl = findViewById(R.id.RelativeLayoutWashReceipt);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

        tvWashProgram = findViewById(R.id.tvWashProgram);

        Intent intent=getIntent();
        String[] washchoice = intent.getStringArrayExtra("products");
        statisticalEventID = intent.getIntExtra("statisticalEvent",0);
        // A missing extra or an empty array hides the product line entirely (see the else branch).
        if(washchoice != null && washchoice.length > 0) {
            // The first element is used as-is. Only the later elements are skipped when null or
            // empty, e.g. {"Basic", "", "Wax"} gives "Basic, Wax".
            String str_washchoice = washchoice[0];
            for(int j=1;j<washchoice.length;j++) {
                if(washchoice[j]!= null && washchoice[j].length() >= 1) {
                    str_washchoice = str_washchoice +  ", " + washchoice[j];
                }
            }
            // Output is part1, a space, the joined list, then part2 with no separator, so any
            // spacing before part2 must come from the string resource.
            tvWashProgram.setText(getString(R.string.wash_receipt_part1) + " " + str_washchoice + getString(R.string.wash_receipt_part2));
        } else {
            tvWashProgram.setVisibility(View.GONE);
        }

        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // An empty default means "not configured". Each color is applied only when its stored
        // string has length > 0.
        String topbarcolor=prefs.getString("AppTopBarColor", "");
        ActionBar actionbar = getSupportActionBar();
        String ftextcolor=prefs.getString("AppTextColor", "");
        siteUrl=prefs.getString("site","");
        // Falls back to the built-in siteUrl resource when no site has been stored.
        if(siteUrl.length()<=0){ siteUrl=getResources().getString(R.string.siteUrl); }
        if(actionbar != null) {
            if(topbarcolor.length()>0){
                actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topbarcolor)));
            }
            if(ftextcolor.length()>0) {
                // The Html.fromHtml overload with a flags argument exists only from API 24 (N).
                // Older devices use the single-argument form. Either way the title color comes
                // from a font tag built from the stored text color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionbar.setTitle(Html.fromHtml("<font color=" + ftextcolor + ">" + getString(R.string.tvAppHeadlineWashReceipt) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionbar.setTitle(Html.fromHtml("<font color=" + ftextcolor + ">" + getString(R.string.tvAppHeadlineWashReceipt) + "</font>"));
                }
            } else {
                actionbar.setTitle(getString(R.string.tvAppHeadlineWashReceipt));
            }
        }else{
            // Without a support action bar, the plain activity title is set instead, and the
            // stored colors are not used.
            setTitle(getString(R.string.tvAppHeadlineWashReceipt));
        }

        String countryCode = prefs.getString("countryCode", "");
        mobile = prefs.getString("number", "");
        hexcode = prefs.getString("hexcode","");
        // countryCode and mobile are inserted into the query exactly as stored. The reply is
        // handled in AsyncCheckAbmAndEntryIwashRequest.onPostExecute.
        if(statisticalEventID > 0) {
            new AsyncCheckAbmAndEntryIwashRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=checkabmandentryiwash&countrycode=" + countryCode + "&mobile=" + mobile);
        }
    }

    /**
     * Registered as a field initializer so the registration happens before the activity is
     * started, which registerForActivityResult requires. It is launched from the check dialog's QR
     * button.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any result other than RESULT_OK, such as the user backing out of the
                    // scanner, is ignored without a message.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        handleScanResult(intent);
                    }
                }
            });

    /**
     * Dispatches on the "Type" extra compared with ML Kit Barcode type constants. A missing extra
     * yields 0, which matches neither TYPE_URL nor TYPE_TEXT, so nothing happens. A null intent is
     * the only case that logs and shows an error dialog without a scan type.
     */
    private void handleScanResult(Intent intent) {
        if (intent != null){
            int resultKind = intent.getIntExtra("Type",0);
            if(resultKind == Barcode.TYPE_URL) {
                String result_url = intent.getStringExtra("Url");
                String result_urlDisplayValue = intent.getStringExtra("UrlDisplayValue");
                String result_urlRawValue= intent.getStringExtra("UrlRawValue");
                String result_urlTitle= intent.getStringExtra("Url_Title");
                // The first non-empty value wins, in the order Url, UrlDisplayValue, UrlRawValue.
                // For example, Url "" and DisplayValue "abc" give "abc". If all three are empty,
                // url stays "" and the error branch runs.
                String url= "";
                if(result_url.length()>0) {
                    url = result_url;
                }else{
                    if(result_urlDisplayValue.length()>0){
                        url = result_urlDisplayValue;
                    }else{
                        if(result_urlRawValue.length()>0){
                            url = result_urlRawValue;
                        }
                    }
                }
                if(url.length()>0) {
                    // The "Url_Title" extra is forwarded as read, without a check for null or
                    // empty.
                    Intent displayUrlIntent = new Intent(this, DisplayUrl.class);
                    displayUrlIntent.putExtra("url", url);
                    displayUrlIntent.putExtra("title", result_urlTitle);
                    startActivity(displayUrlIntent);
                }else{
                    // Logging is sent only when a connection is detected. The invalid-QR dialog
                    // below is shown either way.
                    TestInternetConnection testInternetConnection=new TestInternetConnection();
                    if (testInternetConnection.isConnected(this)) {
                        new AsyncSimpleLoggingRequest().execute(new String[]{"https://"+siteUrl+"/api/mobile.php?resource=simplelogging&mobile="+prefs.getString("number","")+"&message=Skanning_klar.Resultat_saknar_url."+url});
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.invalidQR));
                    alert.setMessage(getString(R.string.somethingWrong));
                    // Not cancelable, so the user must press Ok. Ok only closes the dialog and the
                    // user stays on this screen.
                    alert.setCancelable(false);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
                    AlertDialog alert11 = alert.create();
                    alert11.show();
                }
            }else{
                if(resultKind == Barcode.TYPE_TEXT){
                    // Scanned text is treated as a device identifier and URL-encoded as UTF-8
                    // before it goes into the query.
                    String result_text=intent.getStringExtra("Text");
                    if(result_text.length()>0){
                        try {
                            String device = URLEncoder.encode(result_text, "utf-8");
                            // A stored hexcode takes priority as the user identifier. The mobile
                            // number is sent only when hexcode is empty.
                            if(hexcode!=null&&hexcode.length()>0) {
                                new AsyncStartReaderRequest().execute(new String[]{"https://" + siteUrl + "/api/mobile.php?resource=startreader&hexcode=" + hexcode + "&device=" + device});
                            } else {
                                new AsyncStartReaderRequest().execute(new String[]{"https://" + siteUrl + "/api/mobile.php?resource=startreader&mobile=" + mobile + "&device=" + device});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        TestInternetConnection testInternetConnection=new TestInternetConnection();
                        if (testInternetConnection.isConnected(this)) {
                            // result_text is empty on this path, so the message ends with the
                            // fixed prefix only.
                            new AsyncSimpleLoggingRequest().execute(new String[]{"https://"+siteUrl+"/api/mobile.php?resource=simplelogging&mobile="+prefs.getString("number","")+"&message=Skanning_klar.Resultat_saknar_text."+result_text});
                        }
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.invalidQR));
                        alert.setMessage(getString(R.string.somethingWrong));
                        alert.setCancelable(false);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                        AlertDialog alert11 = alert.create();
                        alert11.show();
                    }
                }
            }

        } else {
            // Unlike the other log calls, this message is URL-encoded because it contains spaces
            // and a comma.
            TestInternetConnection testInternetConnection=new TestInternetConnection();
            if (testInternetConnection.isConnected(this)) {
                try{new AsyncSimpleLoggingRequest().execute(new String[]{"https://"+siteUrl+"/api/mobile.php?resource=simplelogging&mobile="+prefs.getString("number","")+"&message="+ URLEncoder.encode("Skanning klar, intent saknas.","utf-8")});}catch (Exception e){e.printStackTrace();}
            }
            // Uses the framework android.app.AlertDialog, while the other dialogs in this class
            // use the appcompat AlertDialog.
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.invalidQR));
            alert.setMessage(getString(R.string.somethingWrong));
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    // do nothing
                }
            });
            android.app.AlertDialog alert11 = alert.create();
            alert11.show();
        }
    }

    /**
     * Sends the start-reader request behind a non-cancelable progress dialog. It then shows the
     * server's Title and Message, and pressing Ok returns to MainActivity. A null result from
     * doInBackground is turned into a local "connection failed" message.
     */
    private class AsyncStartReaderRequest extends AsyncTask<String, Void, JSONObject> {

        private AlertDialog selnevoProgressDialog = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute on the UI thread and dismissed in onPostExecute, so the user
            // cannot interact until the request ends.
            selnevoProgressDialog = new AlertDialog.Builder(WashReceipt.this).setTitle(getString(R.string.select_bay_start)).setView(R.layout.selnevo_progress_dialog).create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... data) {
            JSONObject json=null;
            // A null or empty URL skips the network call and returns null, which leads to the
            // fallback message.
            if(data[0] != null && data[0].length() >= 1) {
                try {
                    URL url = new URL(data[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    String responseString = null;
                    // The stream is closed only after a successful conversion. A conversion
                    // failure returns null straight away.
                    try {
                        responseString = new InputStreamToString().convertStreamToString(inputStream);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (responseString == null) {
                        return null;
                    }

                    // try to transform the string into a json object
                    try {
                        // A body that is not valid JSON only logs the error, leaving json null so
                        // the fallback dialog is used.
                        json = new JSONObject(responseString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override // Show information when we are done.
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // Dismissed before building the result dialog so the two dialogs never overlap.
            selnevoProgressDialog.dismiss();
            if (json == null) {
                try {
                    // The fallback is built as a JSONObject so it shares the same Title/Message
                    // display path as a real server reply.
                    json = new JSONObject().put("Title", getString(R.string.technicalDifficulties)).put("Message", getString(R.string.connectionFailed));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                String Title = "";
                String Message = "";

                // Missing or unreadable keys leave an empty title or message rather than failing.
                if(json.has("Title")) {
                    try{
                        Title = json.getString("Title");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(json.has("Message")) {
                    try{
                        Message=json.getString("Message");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(WashReceipt.this);
                alert.setTitle(Title);
                alert.setMessage(Message);
                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Pressing Ok starts MainActivity, matching the back-button behavior.
                        Intent intent = new Intent(WashReceipt.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog alert11 = alert.create();
                alert11.show();
            }
        }
    }

    /**
     * Fetches the check reply as a raw string, or null on any failure or an empty URL. Only a
     * matching "OK" reply produces any visible result.
     */
    private class AsyncCheckAbmAndEntryIwashRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... data) {
            if(data[0] != null && data[0].length() >= 1) {
                try {
                    URL url = new URL(data[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    String responseString = null;
                    try {
                        responseString = new InputStreamToString().convertStreamToString(inputStream);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (responseString == null) {
                        return null;
                    }
                    return responseString;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override // Show information when we are done.
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            if (responseString != null) {
                // The reply is split on "~". The first part must equal the resource name and the
                // second must equal "OK", both case-insensitive. For example,
                // "CheckAbmAndEntryIwash~ok~x" gives three parts and passes. Any other reply,
                // including a failed request, shows nothing.
                String[] strParts = responseString.split("~");
                if(strParts.length>=2) {
                    if(strParts[0].equalsIgnoreCase("checkabmandentryiwash") && strParts[1].equalsIgnoreCase("OK")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(WashReceipt.this);
                        alert.setMessage(getString(R.string.washreceipt_message));
                        alert.setCancelable(false);
                        // This button only closes the dialog.
                        alert.setPositiveButton(getString(R.string.washreceipt_tag),new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                        // This button logs the choice when connected, then opens ScanQRCode. The
                        // scan result comes back through activityResultLauncher into
                        // handleScanResult.
                        alert.setNegativeButton(getString(R.string.washreceipt_qr), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TestInternetConnection testInternetConnection=new TestInternetConnection();
                                if (testInternetConnection.isConnected(WashReceipt.this)) {
                                    new AsyncSimpleLoggingRequest().execute(new String[]{"https://"+siteUrl+"/api/mobile.php?resource=simplelogging&mobile="+prefs.getString("number","")+"&message=Ska_skanna_QR-kod"});
                                }
                                Intent intent = new Intent(WashReceipt.this, ScanQRCode.class);
                                activityResultLauncher.launch(intent);
                            }
                        });
                        AlertDialog alert11 = alert.create();
                        alert11.show();
                    }
                }
            }
        }
    }

    /**
     * Sends a fire-and-forget logging request. The reply is only written to logcat at debug level,
     * and failures are printed without affecting the UI.
     */
    private class AsyncSimpleLoggingRequest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... data) {
            // Same fetch pattern as the other tasks: a null or empty URL, or any I/O or conversion
            // error, yields null.
            if(data[0] != null && data[0].length() >= 1) {
                try {
                    URL url = new URL(data[0]);
                    URLConnection urlConnection = url.openConnection();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    String responseString = null;
                    try {
                        responseString = new InputStreamToString().convertStreamToString(inputStream);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (responseString == null) {
                        return null;
                    }
                    return responseString;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override // Show information when we are done.
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            // A null reply is silently dropped.
            if (responseString != null) {
                Log.d("simple logging",responseString);
            }
        }
    }
}
