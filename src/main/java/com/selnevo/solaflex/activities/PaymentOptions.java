/*
 * Lists the payment methods the server offers for a balance event and starts the one the user
 * picks. onCreate reads the launch extras and the saved preferences (site host, phone number, bar
 * colours), styles the action bar and runs AsyncListViewLoader against the paymentoptions
 * resource. That loader's onPostExecute fills the adapter and installs the click handler. A click
 * opens the option's page in DisplayUrl when it has a URL. Otherwise it registers a Swish payment
 * through AsyncSwishRegisterRequest and opens the Swish app with the returned token, or registers
 * a Nets payment through PaymentViaNets and opens the returned page. The list is disabled while a
 * payment is being opened and enabled again on resume or when a step backs out, and the clicked
 * option is kept in a field so later callbacks can read it.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.selnevo.solaflex.activities.adapters.PaymentOptionAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.PaymentOption;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTasks are non-static, so each one holds this activity and reads its fields
 * (siteUrl, mobile, payerId, prefs, selectedPaymentOption) directly instead of taking them as
 * parameters; their onPostExecute methods run on the UI thread and may touch these fields and
 * views freely.
 */
public class PaymentOptions extends AppCompatActivity {

    /**
     * The list starts with an empty adapter; AsyncListViewLoader replaces the adapter's items only
     * after the whole server reply has been parsed without error.
     */
    private ListView lvPaymentOptions;
    private PaymentOptionAdapter adpt;

    /**
     * Callback address handed to the Swish app when non-empty; when null or empty the callback is
     * built from the appUrl and packageName resources instead.
     */
    private String backUrl;
    /**
     * Sent as the event parameter when listing options and as the productid parameter when
     * registering a Swish or Nets payment.
     */
    private String balanceEvent;
    /**
     * Zero is the default when the extra is missing and means no supplier filter; any other value
     * adds a supplier parameter to the options request.
     */
    private int supplierId;
    /**
     * Read from the launch intent; getStringExtra gives null for any of these three when the extra
     * was not supplied.
     */
    private String supplierName;
    private String discount;
    private String price;

    /**
     * Preferences file name, built in onCreate from the packageName string resource with .save
     * appended.
     */
    private String filename = null;
    /**
     * Colour strings taken from preferences; an empty string keeps the default bar background or
     * plain title, and a non-empty bar colour must be in a form Color.parseColor accepts, or
     * onCreate throws IllegalArgumentException.
     */
    private String appTopBarColor, appTextColor;
    /**
     * Phone number sent as the mobile parameter of the Nets register request; it is read from the
     * same number preference as mobile.
     */
    private String payerId = null;
    /**
     * An empty number means no account is known on this device, and clicks then show the login
     * dialog instead of starting a payment.
     */
    private String mobile;

    /**
     * Host name without scheme; every request and login address is built by prefixing the https
     * scheme and appending a path to this value.
     */
    private String siteUrl;
    private SharedPreferences prefs;

    /**
     * Set on every list click before any payment branch runs; the Yes button of the confirm dialog
     * and PaymentViaNets.onPostExecute read it later for the option's URL and name.
     */
    private PaymentOption selectedPaymentOption = null;
    /**
     * Filled from the options reply; when it is true and the message is non-empty, a click first
     * asks for confirmation before continuing.
     */
    private Boolean recentlyPurchasedBalance = false;
    private String recentlyPurchasedBalanceMessage;

    /**
     * Back starts MainActivity instead of calling super, so this method does not finish the
     * activity itself.
     */
    @Override
    public void onBackPressed()
    {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
    }

    /**
     * Runs each time the activity comes back to the front, for example after DisplayUrl or the
     * Swish app returns, and re-enables the list that starting a payment disabled.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        enableListView();
    }

    /**
     * The order of steps matters: the adapter must be attached and prefs, mobile and siteUrl
     * loaded before the loader starts, because the loader's onPostExecute uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_options);

        // Extras are read once here; a relaunch with new extras would need onCreate to run again
        // for them to apply.
        Intent intent = getIntent();
        backUrl = intent.getStringExtra("backUrl");
        balanceEvent = intent.getStringExtra("balanceEvent");
        supplierId = intent.getIntExtra("supplierId", 0);
        supplierName = intent.getStringExtra("supplierName");
        discount = intent.getStringExtra("discount");
        price = intent.getStringExtra("price");

        // Starting with an empty list lets the list view be attached and shown before any network
        // data exists.
        adpt = new PaymentOptionAdapter(new ArrayList<PaymentOption>(), this);

        // The list view is looked up under the lvReaders id in the payment_options layout.
        lvPaymentOptions = findViewById(R.id.lvReaders);
        lvPaymentOptions.setAdapter(adpt);

        // Enabled here as well as in onPostResume so the list is clickable as soon as items
        // arrive.
        enableListView();

        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);

        appTopBarColor = prefs.getString("AppTopBarColor", "");
        appTextColor = prefs.getString("AppTextColor", "");

        // mobile and payerId both come from the number key, so the two always hold the same value
        // after onCreate.
        mobile = prefs.getString("number", "");

        payerId = prefs.getString("number", "");

        // Falls back to the siteUrl string resource when no site is stored.
        siteUrl = prefs.getString("site", "");
        if(siteUrl.length() <= 0)
            siteUrl = getResources().getString(R.string.siteUrl);

        // getSupportActionBar returns null when the theme has no action bar; the plain activity
        // title is used then.
        ActionBar Bar = getSupportActionBar();

        if(Bar != null)
        {
            if(appTopBarColor.length() > 0)
            {
                // A stored value such as #336699 becomes a solid ColorDrawable for the bar
                // background.
                Bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }

            if(appTextColor.length() > 0)
            {
                // From API 24 (N) Html.fromHtml takes a mode flag; older devices use the
                // one-argument form, and both wrap the title in a font tag with the stored colour,
                // e.g. a colour #FFFFFF gives white title text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    Bar.setTitle(Html.fromHtml("<font color=" + appTextColor +">" + getString(R.string.tvAppHeadlinePaymentOptions) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                else
                    Bar.setTitle(Html.fromHtml("<font color=" + appTextColor +">" + getString(R.string.tvAppHeadlinePaymentOptions) + "</font>"));
            }
            else
                Bar.setTitle(getString(R.string.tvAppHeadlinePaymentOptions));
        }
        else
            setTitle(getString(R.string.tvAppHeadlinePaymentOptions));

        // Both requests carry the same parameters except supplier; for example supplierId 7 adds
        // supplier=7 right after resource=paymentoptions, while 0 leaves it out and lists options
        // without a supplier filter.
        if (supplierId == 0)
        {
            new AsyncListViewLoader().execute("https://" + siteUrl + "/api/mobile.php?resource=paymentoptions&json=true&countrycode=" + prefs.getString("countryCode", "") + "&mobile="+ mobile + "&site=" + siteUrl + "&event=" + balanceEvent);
        }
        else
        {
            new AsyncListViewLoader().execute("https://" + siteUrl + "/api/mobile.php?resource=paymentoptions&supplier=" + supplierId + "&json=true&countrycode=" + prefs.getString("countryCode", "") + "&mobile="+ mobile + "&site=" + siteUrl + "&event=" + balanceEvent);
        }

        // The background colour comes from a colour resource, not from preferences.
        RelativeLayout layout = findViewById(R.id.RelativeLayoutPaymentOptions);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    /**
     * Disabling the whole list blocks a second tap from starting another payment while one is
     * being opened.
     */
    private void disableListView()
    {
        lvPaymentOptions.setEnabled(false);
    }

    /**
     * Called from onCreate, onPostResume, the No button of the Swish install dialog and
     * AsyncSwishRegisterRequest.onPostExecute.
     */
    private void enableListView()
    {
        lvPaymentOptions.setEnabled(true);
    }

    /**
     * Fetches the options JSON off the UI thread, then on the UI thread fills the list and
     * installs the click handler; a null result leaves the list empty and shows no message.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, JSONObject>
    {
        /**
         * Returns null for an empty url, a read failure, a network error or a body that is not a
         * JSON object; only a parsed object reaches onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String url = strings[0];

            JSONObject JsonObject = null;
            String jsonStr = null;

            // Only the first argument is used; a null or empty url returns null without making any
            // request.
            if(url == null || strings[0].length() < 1)
                return JsonObject;

            try
            {
                URL UrlObj = new URL(strings[0]);
                // getInputStream performs the request; a failed connection, or with an HTTP
                // connection an error status, throws IOException, which is caught at the outer
                // level.
                URLConnection con = UrlObj.openConnection();
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());

                try
                {
                    // InputStreamToString reads the body into text; a null result is treated as no
                    // data and returns null.
                    jsonStr = new InputStreamToString().convertStreamToString(in);
                    in.close();

                    if (jsonStr == null)
                    {
                        return JsonObject;
                    }
                    else
                    {
                        try
                        {
                            // A body that is not a JSON object, such as an array or an HTML error
                            // page, fails to parse here and JsonObject stays null.
                            JsonObject = new JSONObject(jsonStr);
                        }
                        catch (JSONException e)
                        {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                        }

                        return JsonObject;
                    }
                }
                catch (Exception e)
                {
                    // Any other failure while reading or closing the stream returns null to
                    // onPostExecute.
                    e.printStackTrace();
                    return null;
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Reached only after a caught MalformedURLException or IOException, so the value
            // returned here is still null.
            return JsonObject;
        }

        /**
         * Runs on the UI thread, so it may update the adapter, show dialogs and start activities
         * directly.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                final List<PaymentOption> paymentOptions = new ArrayList<>();

                try
                {
                    // Both keys are optional; a missing key keeps the field's previous value, and
                    // a value of the wrong type is caught so the options still load.
                    if (result.has("RecentlyPurchasedBalance"))
                    {
                        recentlyPurchasedBalance = result.getBoolean("RecentlyPurchasedBalance");
                    }

                    if (result.has("RecentlyPurchasedBalanceMessage"))
                    {
                        recentlyPurchasedBalanceMessage = result.getString("RecentlyPurchasedBalanceMessage");
                    }
                }
                catch(Exception ex)
                {

                }

                // Without a PaymentOptions key nothing is added to the list and no click listener
                // is installed.
                if (result.has("PaymentOptions"))
                {
                    try
                    {
                        JSONArray paymentOptionsArray = result.getJSONArray("PaymentOptions");
                        // Each entry needs string keys Name, URL and ImageURL; one missing key
                        // throws JSONException, which skips the adapter update for the whole list,
                        // not just that entry.
                        for (int index = 0; index < paymentOptionsArray.length(); index++)
                        {
                            JSONObject paymentOptionObject = paymentOptionsArray.getJSONObject(index);
                            paymentOptions.add(new PaymentOption(paymentOptionObject.getString("Name"), paymentOptionObject.getString("URL"), paymentOptionObject.getString("ImageURL")));
                        }

                        // With exactly one option that has a URL the page opens at once, so the
                        // user skips the list; the list is still filled below so it is there on
                        // return.
                        if(paymentOptions.size() == 1)
                        {
                            PaymentOption paymentOption = paymentOptions.get(0);

                            if(paymentOption.getUrl().length() > 0)
                            {
                                if(mobile.length() > 0)
                                {
                                    // Disabled before opening the page; onPostResume enables it
                                    // again when the user comes back.
                                    disableListView();

                                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                    displayUrlIntent.putExtra("url", paymentOption.getUrl());
                                    displayUrlIntent.putExtra("title", paymentOption.getName());
                                    startActivity(displayUrlIntent);
                                }
                                else
                                {
                                    // Not logged in: both buttons open the stored LoginUrl path
                                    // under the site host and differ only in the title; Cancel
                                    // just closes the dialog.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                                    builder1.setTitle(getString(R.string.not_logged_in));
                                    builder1.setCancelable(false);

                                    builder1.setPositiveButton(getString(R.string.create_account),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    // LoginUrl is expected to be a path beginning after
                                                    // the host, since it is appended straight after
                                                    // siteUrl with no separator.
                                                    String loginUrl = prefs.getString("LoginUrl", "");

                                                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                                    displayUrlIntent.putExtra("url", "https://" + siteUrl + loginUrl);
                                                    displayUrlIntent.putExtra("title", getString(R.string.create_account));
                                                    startActivity(displayUrlIntent);
                                                }
                                            });

                                    builder1.setNegativeButton(getString(R.string.login),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    String loginUrl = prefs.getString("LoginUrl", "");

                                                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                                    displayUrlIntent.putExtra("url", "https://" + siteUrl + loginUrl);
                                                    displayUrlIntent.putExtra("title", getString(R.string.login));
                                                    startActivity(displayUrlIntent);
                                                }
                                            });

                                    builder1.setNeutralButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                }
                                            });

                                    AlertDialog alert1 = builder1.create();
                                    alert1.show();
                                }
                            }
                        }

                        // These log lines trace the three adapter steps in order, which helps spot
                        // where a bad reply stops.
                        Log.d("PaymentOptions", "Result fully loaded");

                        // setItemList swaps in the new items and notifyDataSetChanged makes the
                        // list view redraw them; without the notify call the list would keep
                        // showing the old rows.
                        adpt.setItemList(paymentOptions);

                        Log.d("PaymentOptions", "Item list set");

                        adpt.notifyDataSetChanged();

                        Log.d("PaymentOptions", "Data set changed");

                        // paymentOptions is captured from this reply, so a click position indexes
                        // the same list that was handed to the adapter.
                        lvPaymentOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Stored in a field rather than a local because the dialog buttons
                                // and PaymentViaNets read it after this method has returned.
                                selectedPaymentOption = paymentOptions.get(position);

                                // The same number check as the single-option path: without a
                                // number the login dialog is shown instead.
                                if(mobile.length() > 0)
                                {
                                    // The confirmation dialog appears only when the flag is true
                                    // and the message is non-empty; Yes then runs the same
                                    // dispatch as the branch without confirmation, and No returns
                                    // to MainActivity.
                                    if(recentlyPurchasedBalance && recentlyPurchasedBalanceMessage.length() > 0)
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentOptions.this);
                                        builder.setMessage(recentlyPurchasedBalanceMessage);
                                        builder.setCancelable(false);

                                        builder.setPositiveButton(getString(R.string.yes),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        // Dispatch order: a non-empty URL wins, then a name
                                                        // equal to Swish, then a name equal to Nets or
                                                        // Netaxept; names are compared ignoring case, so
                                                        // swish and SWISH both match.
                                                        if(selectedPaymentOption.getUrl().length() > 0)
                                                        {
                                                            disableListView();

                                                            Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                                            displayUrlIntent.putExtra("url", selectedPaymentOption.getUrl());
                                                            displayUrlIntent.putExtra("title", selectedPaymentOption.getName());
                                                            startActivity(displayUrlIntent);
                                                        }
                                                        else if(selectedPaymentOption.getName().equalsIgnoreCase("Swish"))
                                                        {
                                                            disableListView();

                                                            // getApplicationInfo throws NameNotFoundException
                                                            // when the Swish package is not installed, which is
                                                            // how installation is tested here.
                                                            boolean app_installed = false;
                                                            try
                                                            {
                                                                getPackageManager().getApplicationInfo("se.bankgirot.swish", 0 );
                                                                app_installed = true;
                                                            }
                                                            catch (PackageManager.NameNotFoundException e)
                                                            {
                                                                app_installed = false;
                                                            }

                                                            if(app_installed)
                                                            {
                                                                // The list stays disabled until the register reply
                                                                // arrives; AsyncSwishRegisterRequest.onPostExecute
                                                                // enables it again.
                                                                new AsyncSwishRegisterRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=swishregister&mobile=" + mobile + "&productid=" + balanceEvent + "&json=true");
                                                                // This call returns a token that is used to open the Swish app, the token is sent in the property RequestToken
                                                            }
                                                            else
                                                            {
                                                                // Yes opens the Swish store listing through a market
                                                                // URI and leaves the list disabled until resume; No
                                                                // re-enables the list.
                                                                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                                                                builder1.setTitle(getString(R.string.thirdPartyAppRequired));
                                                                builder1.setMessage(getString(R.string.downloadSwish));
                                                                builder1.setCancelable(false);

                                                                builder1.setPositiveButton(getString(R.string.yes),
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.bankgirot.swish"));
                                                                                startActivity(intent);
                                                                            }
                                                                        });

                                                                builder1.setNegativeButton(getString(R.string.no),
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                enableListView();
                                                                            }
                                                                        });

                                                                AlertDialog alert1 = builder1.create();
                                                                alert1.show();
                                                            }
                                                        }
                                                        else if(!selectedPaymentOption.getName().equalsIgnoreCase("Nets") && !selectedPaymentOption.getName().equalsIgnoreCase("Netaxept"))
                                                        {
                                                            Log.d("test", "else");
                                                        }
                                                        else
                                                        {
                                                            // The Nets request sends payerId as the mobile
                                                            // parameter and does not disable the list before it
                                                            // runs.
                                                            new PaymentViaNets().execute("https://" + siteUrl + "/api/mobile.php?resource=netsregister&countrycode=" + prefs.getString("countryCode", "") + "&mobile=" + payerId + "&productid=" + balanceEvent);
                                                        }
                                                    }
                                                });

                                        // Declining the confirmation abandons the purchase and
                                        // goes back to MainActivity.
                                        builder.setNegativeButton(getString(R.string.no),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                                        startActivity(mainActivity);
                                                        return;
                                                    }
                                                });

                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else
                                    {
                                        // Used when no confirmation is needed; the branches below
                                        // mirror the Yes button above, case for case.
                                        if(selectedPaymentOption.getUrl().length() > 0)
                                        {
                                            disableListView();

                                            // Start a webview and load the page
                                            Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                            // DisplayUrl receives the page address under url and
                                            // the option name under title.
                                            displayUrlIntent.putExtra("url", selectedPaymentOption.getUrl());
                                            displayUrlIntent.putExtra("title", selectedPaymentOption.getName());
                                            startActivity(displayUrlIntent);
                                        }
                                        else if(selectedPaymentOption.getName().equalsIgnoreCase("Swish"))
                                        {
                                            // Disabled before the install check, so both the
                                            // register path and the not-installed dialog start
                                            // with the list blocked.
                                            disableListView();

                                            boolean app_installed = false;
                                            try
                                            {
                                                getPackageManager().getApplicationInfo("se.bankgirot.swish", 0 );
                                                app_installed = true;
                                            }
                                            catch (PackageManager.NameNotFoundException e)
                                            {
                                                app_installed = false;
                                            }

                                            if(app_installed)
                                            {
                                                // Same register request as in the confirmed path;
                                                // the reply is handled by
                                                // AsyncSwishRegisterRequest.onPostExecute.
                                                new AsyncSwishRegisterRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=swishregister&mobile=" + mobile + "&productid=" + balanceEvent + "&json=true");
                                                // This call returns a token that is used to open the Swish app, the token is sent in the property RequestToken
                                            }
                                            else
                                            {
                                                // Without the Swish app the user may go to the store
                                                // page; No re-enables the list so another option can
                                                // be picked.
                                                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                                                builder1.setTitle(getString(R.string.thirdPartyAppRequired));
                                                builder1.setMessage(getString(R.string.downloadSwish));
                                                builder1.setCancelable(false);

                                                builder1.setPositiveButton(getString(R.string.yes),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.bankgirot.swish"));
                                                                startActivity(intent);
                                                            }
                                                        });

                                                builder1.setNegativeButton(getString(R.string.no),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                enableListView();
                                                            }
                                                        });

                                                AlertDialog alert1 = builder1.create();
                                                alert1.show();
                                            }
                                        }
                                        else if(!selectedPaymentOption.getName().equalsIgnoreCase("Nets") && !selectedPaymentOption.getName().equalsIgnoreCase("Netaxept"))
                                        {
                                            Log.d("test", "else");
                                        }
                                        else
                                        {
                                            // Same Nets register request as in the confirmed path;
                                            // PaymentViaNets shows an error dialog if it fails.
                                            new PaymentViaNets().execute("https://" + siteUrl + "/api/mobile.php?resource=netsregister&countrycode=" + prefs.getString("countryCode", "") + "&mobile=" + payerId + "&productid=" + balanceEvent);
                                        }
                                    }
                                }
                                else
                                {
                                    // Same login choice as the single-option case: both buttons
                                    // open the stored LoginUrl under the site host with different
                                    // titles.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentOptions.this);
                                    builder.setTitle(getString(R.string.not_logged_in));
                                    builder.setCancelable(false);

                                    builder.setPositiveButton(getString(R.string.create_account),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    String loginUrl = prefs.getString("LoginUrl", "");

                                                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                                    displayUrlIntent.putExtra("url", "https://" + siteUrl + loginUrl);
                                                    displayUrlIntent.putExtra("title", getString(R.string.create_account));
                                                    startActivity(displayUrlIntent);
                                                }
                                            });

                                    builder.setNegativeButton(getString(R.string.login),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    String loginUrl = prefs.getString("LoginUrl", "");

                                                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                                                    displayUrlIntent.putExtra("url", "https://" + siteUrl + loginUrl);
                                                    displayUrlIntent.putExtra("title", getString(R.string.login));
                                                    startActivity(displayUrlIntent);
                                                }
                                            });

                                    builder.setNeutralButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                }
                                            });

                                    AlertDialog alert2 = builder.create();
                                    alert2.show();
                                }
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        // A JSONException anywhere in the list parsing leaves the previous adapter
                        // contents and no new click listener.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks the server to register a Swish payment and, on success, opens the Swish app with the
     * returned token; error replies end in a dialog whose Ok returns to MainActivity.
     */
    private class AsyncSwishRegisterRequest extends AsyncTask<String, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String url = strings[0];

            JSONObject JsonObject = null;
            String jsonStr = null;

            // A null or empty url returns null, and onPostExecute then shows the couldNotOpenSwish
            // dialog.
            if(url == null || strings[0].length() < 1)
                return JsonObject;

            try
            {
                URL UrlObj = new URL(strings[0]);
                URLConnection con = UrlObj.openConnection();
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());

                try
                {
                    // The body is read fully before closing, so a slow server keeps this worker
                    // busy until the whole reply arrives.
                    jsonStr = new InputStreamToString().convertStreamToString(in);
                    in.close();

                    if (jsonStr == null)
                    {
                        return JsonObject;
                    }
                    else
                    {
                        try
                        {
                            JsonObject = new JSONObject(jsonStr);
                        }
                        catch (JSONException e)
                        {
                            // On a body that is not a JSON object an error dialog is queued,
                            // JsonObject stays null, and onPostExecute handles the null as well.
                            Log.e("JSON Parser", "Error parsing data " + e.toString());

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                            builder1.setTitle(getString(R.string.technicalDifficulties));
                            builder1.setMessage(getString(R.string.error_open_payment_option));
                            builder1.setCancelable(false);

                            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                    startActivity(mainActivity);
                                    return;
                                }
                            });
                            runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
                        }

                        return JsonObject;
                    }
                }
                catch (Exception e)
                {
                    // Other read failures return null without queueing a dialog here;
                    // onPostExecute shows the couldNotOpenSwish dialog for the null.
                    e.printStackTrace();
                    return null;
                }
            }
            catch (MalformedURLException e)
            {
                // A malformed url and a network failure queue the same error dialog and then fall
                // through to return null.
                e.printStackTrace();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.error_open_payment_option));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
            }
            catch (IOException e)
            {
                e.printStackTrace();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.error_open_payment_option));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
            }
            // Still null here, because any successful parse returns from inside the inner block.
            return JsonObject;
        }
        /**
         * Runs on the UI thread after the register request, successful or not.
         */
        @Override
        protected void onPostExecute(JSONObject aJsonObject)
        {
            super.onPostExecute(aJsonObject);
            // Re-enabled first, since the click that started this request disabled the list.
            enableListView();

            if (aJsonObject != null)
            {
                try
                {
                    // Success needs a Result value that contains the text OK and a RequestToken
                    // key; without the token key getString would throw, so both checks come first.
                    if(aJsonObject.has("Result"))
                    {
                        // Double check the token, else we might get an exception
                        if (aJsonObject.getString("Result").contains("OK") && aJsonObject.has("RequestToken"))
                        {
                            // TicketOrderID is optional; when present it is saved together with
                            // the current time in milliseconds, written as a decimal string, and
                            // apply writes both asynchronously.
                            if(aJsonObject.has("TicketOrderID"))
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("TicketOrderID", aJsonObject.getString("TicketOrderID"));
                                Log.d("PaymentOptions", aJsonObject.getString("TicketOrderID"));
                                editor.putString("TicketOrderIDDate", "" + Calendar.getInstance().getTimeInMillis());
                                editor.apply();
                            }

                            // Verify that Swish is installed on the device
                            boolean app_installed = false;
                            try
                            {
                                // The install check is repeated because the app may have been
                                // removed while the request was running.
                                getPackageManager().getApplicationInfo("se.bankgirot.swish", 0 );
                                app_installed = true;
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                app_installed = false;
                            }

                            if(app_installed) // If installed, deploy a link to the Swish app
                            {
                                // For example a token of ab cd is sent as ab_cd in the query
                                // string.
                                String token = aJsonObject.getString("RequestToken"); // Use this variable to deploy a link to Swish
                                // Replace spaces with _
                                if(token.contains(" "))
                                    token = token.replace(" ", "_");

                                Log.d("BackURL", backUrl+"");

                                Uri SwishURI;
                                // A non-empty backUrl from the intent becomes the callback;
                                // otherwise appUrl and packageName are joined with nothing between
                                // them and .receipt is appended.
                                if(backUrl != null && backUrl.length() > 0)
                                    SwishURI = Uri.parse("swish://paymentrequest?token=" + token + "&callbackurl=" + backUrl);
                                else
                                    SwishURI = Uri.parse("swish://paymentrequest?token=" + token + "&callbackurl=" + getString(R.string.appUrl) + getResources().getString(R.string.packageName) + ".receipt");

                                Intent intent = new Intent(Intent.ACTION_VIEW, SwishURI);
                                // Restricting the intent to the Swish package means startActivity
                                // throws ActivityNotFoundException if no matching activity exists;
                                // the surrounding catch turns that into the error dialog.
                                intent.setPackage("se.bankgirot.swish");
                                startActivity(intent);
                            }
                            else
                            {
                                // Unlike the click path, No here changes nothing, because the list
                                // was already enabled at the start of onPostExecute.
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                                builder1.setTitle(getString(R.string.thirdPartyAppRequired));
                                builder1.setMessage(getString(R.string.downloadSwish));
                                builder1.setCancelable(false);

                                builder1.setPositiveButton(getString(R.string.yes),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.bankgirot.swish"));
                                                startActivity(intent);
                                            }
                                        });

                                builder1.setNegativeButton(getString(R.string.no),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // Nothing
                                            }
                                        });

                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                            }
                        }
                        else if(aJsonObject.has("Title") && aJsonObject.has("Message"))
                        {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                            builder1.setTitle(aJsonObject.getString("Title"));
                            builder1.setMessage(aJsonObject.getString("Message"));
                            builder1.setCancelable(false);

                            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                    startActivity(mainActivity);
                                    return;
                                }
                            });
                            AlertDialog alert = builder1.create();
                            alert.show();
                        }
                        else
                        {
                            // A Result without OK, or without a token, and without Title and
                            // Message gets the generic couldNotOpenSwish dialog.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                            builder1.setTitle(getString(R.string.technicalDifficulties));
                            builder1.setMessage(getString(R.string.couldNotOpenSwish));
                            builder1.setCancelable(false);

                            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                    startActivity(mainActivity);
                                    return;
                                }
                            });
                            AlertDialog alert = builder1.create();
                            alert.show();
                        }
                    }
                    else
                    {
                        // A reply with no Result key at all is treated the same as an unknown
                        // result.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                        builder1.setTitle(getString(R.string.technicalDifficulties));
                        builder1.setMessage(getString(R.string.couldNotOpenSwish));
                        builder1.setCancelable(false);

                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                startActivity(mainActivity);
                                return;
                            }
                        });
                        AlertDialog alert = builder1.create();
                        alert.show();
                    }
                }
                catch (Exception e)
                {
                    // Any JSONException or runtime error while handling the reply, including a
                    // failed startActivity, lands here and shows the generic dialog.
                    e.printStackTrace();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                    builder1.setTitle(getString(R.string.technicalDifficulties));
                    builder1.setMessage(getString(R.string.couldNotOpenSwish));
                    builder1.setCancelable(false);

                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                            startActivity(mainActivity);
                            return;
                        }
                    });
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            }
            else
            {
                // A null result covers an empty url, a network or read failure and an unparsable
                // body.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.couldNotOpenSwish));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                AlertDialog alert = builder1.create();
                alert.show();
            }
        }
    }

    /**
     * Registers a Nets payment and opens the returned payment page in DisplayUrl with a done
     * button; every failure ends in an error dialog whose Ok goes to MainActivity.
     */
    private class PaymentViaNets extends AsyncTask<String, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String url = strings[0];

            JSONObject JsonObject = null;
            String jsonStr = null;

            // A null or empty url returns null without a request, and onPostExecute then shows the
            // error dialog.
            if(url == null || strings[0].length() < 1)
                return JsonObject;

            try
            {
                URL UrlObj = new URL(strings[0]);
                URLConnection con = UrlObj.openConnection();
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());

                try
                {
                    // The body is read fully into text before it is parsed.
                    jsonStr = new InputStreamToString().convertStreamToString(in);
                    in.close();

                    if (jsonStr == null)
                    {
                        return JsonObject;
                    }
                    else
                    {
                        try
                        {
                            JsonObject = new JSONObject(jsonStr);
                        }
                        catch (JSONException e)
                        {
                            // On a body that is not a JSON object an error dialog is queued and
                            // JsonObject stays null.
                            Log.e("JSON Parser", "Error parsing data " + e.toString());

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                            builder1.setTitle(getString(R.string.technicalDifficulties));
                            builder1.setMessage(getString(R.string.error_open_payment_option));
                            builder1.setCancelable(false);

                            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                    startActivity(mainActivity);
                                    return;
                                }
                            });
                            runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
                        }

                        return JsonObject;
                    }
                }
                catch (Exception e)
                {
                    // Unlike AsyncSwishRegisterRequest, a read failure here also queues an error
                    // dialog before returning null.
                    e.printStackTrace();

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                    builder1.setTitle(getString(R.string.technicalDifficulties));
                    builder1.setMessage(getString(R.string.error_open_payment_option));
                    builder1.setCancelable(false);

                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                            startActivity(mainActivity);
                            return;
                        }
                    });
                    runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
                    return null;
                }
            }
            catch (MalformedURLException e)
            {
                // A malformed url and a network failure queue the same dialog and fall through to
                // return null.
                e.printStackTrace();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.error_open_payment_option));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
            }
            catch (IOException e)
            {
                e.printStackTrace();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.error_open_payment_option));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                runOnUiThread(() -> builder1.create().show()); // dialogs need the UI thread
            }
            // Still null here, because a successful parse returns from inside the inner block.
            return JsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject result)
        {
            // Runs on the UI thread, so the page can be started and dialogs shown directly.
            super.onPostExecute(result);
            if (result != null)
            {
                try
                {
                    // All four keys, url, merchant, transaction and language, are required; any
                    // missing key throws JSONException and shows the error dialog instead.
                    String url = result.getString("url");
                    String merchantId = result.getString("merchant");
                    String transactionId = result.getString("transaction");
                    String language = result.getString("language");

                    Intent displayUrlIntent = new Intent(PaymentOptions.this, DisplayUrl.class);
                    // selectedPaymentOption was set by the click that started this request and
                    // supplies the page title.
                    displayUrlIntent.putExtra("title", selectedPaymentOption.getName());
                    // For url U, merchant M, transaction T and language L the page is
                    // U?merchantId=M&transactionId=T&language=L.
                    displayUrlIntent.putExtra("url", url + "?merchantId=" + merchantId + "&transactionId=" + transactionId + "&language=" + language);
                    // showDoneButton asks DisplayUrl for a done button on this page, an extra the
                    // other DisplayUrl launches in this file do not send.
                    displayUrlIntent.putExtra("showDoneButton", true);
                    startActivity(displayUrlIntent);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                    builder1.setTitle(getString(R.string.technicalDifficulties));
                    builder1.setMessage(getString(R.string.error_open_payment_option));
                    builder1.setCancelable(false);

                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                            startActivity(mainActivity);
                            return;
                        }
                    });
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            }
            else
            {
                // A null result covers an empty url, a network or read failure and an unparsable
                // body.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(PaymentOptions.this);
                builder1.setTitle(getString(R.string.technicalDifficulties));
                builder1.setMessage(getString(R.string.error_open_payment_option));
                builder1.setCancelable(false);

                builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                        startActivity(mainActivity);
                        return;
                    }
                });
                AlertDialog alert = builder1.create();
                alert.show();
            }
        }
    }

    /**
     * Fetches a plain-text receipt and turns it into a purchase result dialog; a progress dialog
     * covers the screen while the request runs.
     */
    private class AsyncReceiptRequest extends AsyncTask<String, Void, String>
    {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, so
         * the field is set before it is dismissed.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected String doInBackground(String... strings)
        {
            // A null or empty url returns null, and onPostExecute then shows the
            // unverified-payment dialog.
            if(strings[0] == null || strings[0].length() < 1)
                return null;

            URL laUrl;
            try
            {
                laUrl = new URL(strings[0]);
                URLConnection conn = laUrl.openConnection();
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                try
                {
                    String jsonStr = new InputStreamToString().convertStreamToString(in);
                    in.close();

                    // Returns the raw text without parsing; splitting happens in onPostExecute.
                    if (jsonStr == null)
                        return null;
                    else
                        return jsonStr;
                }
                catch (Exception e)
                {
                    // Read failures fall through to the final return null.
                    e.printStackTrace();
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is shown before the
         * request starts; it cannot be cancelled, so only onPostExecute removes it.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(PaymentOptions.this).setTitle(getString(R.string.verifyingPurchase)).setView(R.layout.selnevo_progress_dialog).create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Dismissed before any branch so the result dialog never opens underneath it.
            selnevoProgressDialog.dismiss();

            if (result != null)
            {
                // The receipt is tilde-separated as receipt~OK~name~oldBalance~newBalance; for
                // example receipt~OK~Ten_Trips~50~150 gives five parts, the name Ten Trips and two
                // different balances, so the message shows both 50 and 150.
                String[] receiptParts = result.split("~");

                // The pattern #.# keeps at most one decimal and drops a trailing zero: 150.0
                // prints as 150 and 12.34 as 12.3.
                DecimalFormat df = new DecimalFormat("#.#");

                if(receiptParts.length >= 2)
                {
                    // Only a first part equal to receipt and a second equal to OK count as
                    // success, case-sensitive; any other pair shows the unverified dialog.
                    if(receiptParts[0].equals("receipt") && receiptParts[1].equals("OK"))
                    {
                        // With two to four parts the payment is still reported as approved, just
                        // without the product name or balances.
                        if(receiptParts.length >= 5)
                        {
                            String productName = null;

                            try
                            {
                                // The name is URL-decoded as UTF-8, then underscores become
                                // spaces, so Ten_Trips, Ten%20Trips and Ten+Trips all show as Ten
                                // Trips.
                                productName = URLDecoder.decode(receiptParts[2], "UTF-8");
                                productName = productName.replace("_", " ");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                // UTF-8 is a charset every Java platform must support, so this
                                // catch keeps the compiler satisfied; productName would stay null
                                // if it ran.
                                e.printStackTrace();
                            }

                            // Parts three and four must be decimal numbers as Float.parseFloat
                            // reads them, for example 50 or 12.5.
                            float originalBalance = Float.parseFloat(receiptParts[3]);
                            float newBalance = Float.parseFloat(receiptParts[4]);

                            final AlertDialog.Builder receiptBuilder = new AlertDialog.Builder(PaymentOptions.this);
                            receiptBuilder.setTitle(getString(R.string.successfulPurchase));

                            // Exact float comparison: equal balances choose the shorter message
                            // that states only the new balance.
                            if(originalBalance != newBalance)
                            {
                                receiptBuilder.setMessage(getString(R.string.balanceIncreasePart1) + productName + getString(R.string.balanceIncreasePart2) + df.format(originalBalance) + " " + getString(R.string.currency) + getString(R.string.balanceIncreasePart3) + df.format(newBalance) + " " + getString(R.string.currency) + ".");
                            }
                            else
                            {
                                receiptBuilder.setMessage(getString(R.string.balanceIncreasePart1) + productName + getString(R.string.balanceIncreasePart4) + df.format(newBalance) + " " + getString(R.string.currency) + ".");
                            }

                            receiptBuilder.setCancelable(false);
                            // After a verified purchase with balances, Ok goes back to
                            // MainActivity.
                            receiptBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent mainActivity = new Intent(PaymentOptions.this, MainActivity.class);
                                    startActivity(mainActivity);
                                }
                            });
                            AlertDialog alert = receiptBuilder.create();
                            alert.show();
                        }
                        else
                        {
                            final AlertDialog.Builder receiptBuilder = new AlertDialog.Builder(PaymentOptions.this);
                            receiptBuilder.setTitle(getString(R.string.successfulPurchase));
                            receiptBuilder.setMessage(getString(R.string.approvedPayment));
                            receiptBuilder.setCancelable(false);
                            // In the approved-without-balances case, and in every failure case
                            // below, Ok only closes the dialog and the user stays on this screen.
                            receiptBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            AlertDialog alert = receiptBuilder.create();
                            alert.show();
                        }
                    }
                    else
                    {
                        // A first or second part that does not match exactly is reported as an
                        // unverified payment.
                        final AlertDialog.Builder receiptBuilder = new AlertDialog.Builder(PaymentOptions.this);
                        receiptBuilder.setTitle(getString(R.string.unsuccessfulPurchase));
                        receiptBuilder.setMessage(getString(R.string.unverifiedPayment));
                        receiptBuilder.setCancelable(false);
                        receiptBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                        AlertDialog alert = receiptBuilder.create();
                        alert.show();
                    }
                }
                else
                {
                    // A reply with no tilde gives a single part and is reported as an unverified
                    // payment.
                    final AlertDialog.Builder receiptBuilder = new AlertDialog.Builder(PaymentOptions.this);
                    receiptBuilder.setTitle(getString(R.string.unsuccessfulPurchase));
                    receiptBuilder.setMessage(getString(R.string.unverifiedPayment));
                    receiptBuilder.setCancelable(false);
                    receiptBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    AlertDialog alert = receiptBuilder.create();
                    alert.show();
                }
            }
            else
            {
                // A null result covers an empty url, a network failure and a null body.
                final AlertDialog.Builder receiptBuilder = new AlertDialog.Builder(PaymentOptions.this);
                receiptBuilder.setTitle(getString(R.string.unsuccessfulPurchase));
                receiptBuilder.setMessage(getString(R.string.unverifiedPayment));
                receiptBuilder.setCancelable(false);
                receiptBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                AlertDialog alert = receiptBuilder.create();
                alert.show();
            }
        }
    }
}
