/*
 * Shows the stored account's name and email and sends edits to the site's mobile API. onCreate
 * reads theme colours and account data from a private SharedPreferences file and recolours the
 * action bar, texts and button backgrounds. It then branches: with a stored mobile number and a
 * connection it starts AsyncAccount1Request to prefill the fields; with no connection it shows a
 * closing dialog; with no number it offers sign-up, login or cancel. Pressing continue runs
 * onClick, which updates the name and email fields and starts AsyncActivateRequest. That task
 * writes them back to preferences only after an "activate~OK" reply. All of these share the fields
 * name, email, mobile, siteUrl, extendedUrl and extendedText.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both buttons, and onClick tells them apart by view
 * id.
 */
public class MyAccount extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences file name, set in onCreate from the packageName string resource plus ".save"
     * before prefs is opened.
     */
    private String filename = null;
    /**
     * Hold the stored values at first; onClick replaces name and email with accepted edits, and
     * AsyncActivateRequest reads them back to decide what to save.
     */
    private String name = null;
    /**
     * An empty string here means no stored number, which selects the not-logged-in dialog in
     * onCreate.
     */
    private String mobile = null;
    private String email = null;
    private SharedPreferences prefs;
    private EditText etName, etNewEmail;
    private TextView tvEmail, tvName, tvMobile, tvUsersMobile;
    /**
     * Colour string passed to Color.parseColor; empty means the layout's own colours are kept.
     */
    private String appTextColor;
    private String siteUrl;
    private Button bActivateRequest, bExtended;
    /**
     * These stay empty unless the account response carries both extendedURL and extendedText;
     * bExtended passes them to DisplayUrl as url and title.
     */
    private String extendedUrl = "";
    private String extendedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_change);

        filename = this.getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);

        String appTopBarColor = prefs.getString("AppTopBarColor", "");

        ActionBar actionBar = getSupportActionBar();
        appTextColor = prefs.getString("AppTextColor", "");

        if (actionBar != null) {
            // An empty colour string keeps the default bar. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, so stored colours must be in a
            // form such as "#RRGGBB".
            if (appTopBarColor.length() > 0) {
                ColorDrawable color = new ColorDrawable(Color.parseColor(appTopBarColor));
                actionBar.setBackgroundDrawable(color);
            }

            if (appTextColor.length() > 0) {
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the single-argument form. The font tag is how the title text gets the stored
                // colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + this.getString(R.string.moAccount) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                else
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + this.getString(R.string.moAccount) + "</font>"));
            } else
                actionBar.setTitle(this.getString(R.string.moAccount));

        } else
            setTitle(this.getString(R.string.moAccount));

        // Missing keys fall back to a visible placeholder for name and email, and to "" for the
        // number, which drives the login branch below.
        email = prefs.getString("email", "Couldn't load data");
        mobile = prefs.getString("number", "");

        name = prefs.getString("name", "Couldn't load data");

        siteUrl = prefs.getString("site", "");

        // An empty stored site falls back to the siteUrl string resource.
        if (siteUrl.length() <= 0)
            siteUrl = getResources().getString(R.string.siteUrl);

        tvUsersMobile = findViewById(R.id.tvUsersMobile);

        etName = findViewById(R.id.etName);
        etNewEmail = findViewById(R.id.etNewEmail);

        bActivateRequest = findViewById(R.id.bContinue);
        bActivateRequest.setOnClickListener(this);

        bExtended = findViewById(R.id.bExtended);
        bExtended.setOnClickListener(this);

        tvEmail = findViewById(R.id.tvEmail);
        tvMobile = findViewById(R.id.tvMobile);
        tvName = findViewById(R.id.tvName);

        // Text colour is applied only to these texts and the continue button; bExtended gets its
        // colour later from a resource when the response styles it.
        if (appTextColor.length() > 0) {
            tvUsersMobile.setTextColor(Color.parseColor(appTextColor));
            bActivateRequest.setTextColor(Color.parseColor(appTextColor));
            tvEmail.setTextColor(Color.parseColor(appTextColor));
            tvMobile.setTextColor(Color.parseColor(appTextColor));
            tvName.setTextColor(Color.parseColor(appTextColor));
        }

        String AppButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
        String AppSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
        String AppSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
        String AppSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");
        String AppButtonColor = prefs.getString("AppButtonColor", "");
        String AppButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
        String AppButtonClickColor = prefs.getString("AppButtonClickColor", "");

        LinearLayout llScCodeButtons = findViewById(R.id.LinearLayout3);

        // The cast expects the layout background to be a StateListDrawable. Its constant-state
        // children are taken by position as disabled (0), pressed (1) and default (2), so the
        // selector's item order must match.
        final StateListDrawable drawable = (StateListDrawable) llScCodeButtons.getBackground();

        if (drawable != null) {
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable disabled = (GradientDrawable) children[0];
            GradientDrawable pressed = (GradientDrawable) children[1];
            GradientDrawable allButton = (GradientDrawable) children[2];

            if (AppButtonDisabledColor.length() > 0)
                disabled.setColor(Color.parseColor(AppButtonDisabledColor));

            if (AppButtonClickColor.length() > 0)
                pressed.setColor(Color.parseColor(AppButtonClickColor));

            if (AppButtonColor.length() > 0)
                allButton.setColor(Color.parseColor(AppButtonColor));

            // One border colour gives a 1-pixel stroke to all three states alike.
            if (AppButtonBorderColor.length() > 0) {
                disabled.setStroke(1, Color.parseColor(AppButtonBorderColor));
                pressed.setStroke(1, Color.parseColor(AppButtonBorderColor));
                allButton.setStroke(1, Color.parseColor(AppButtonBorderColor));
            }
        }

        // Same recolouring for the continue button, but it uses the "special" colour keys. The
        // disabled colour is the one shared with ordinary buttons.
        final StateListDrawable drawable1 = (StateListDrawable) bActivateRequest.getBackground();

        if (drawable1 != null) {
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable1.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable disabled = (GradientDrawable) children[0];
            GradientDrawable pressed = (GradientDrawable) children[1];
            GradientDrawable allButton = (GradientDrawable) children[2];

            if (AppButtonDisabledColor.length() > 0)
                disabled.setColor(Color.parseColor(AppButtonDisabledColor));

            if (AppSpecialButtonClickColor.length() > 0)
                pressed.setColor(Color.parseColor(AppSpecialButtonClickColor));

            if (AppSpecialButtonColor.length() > 0)
                allButton.setColor(Color.parseColor(AppSpecialButtonColor));

            if (AppSpecialButtonBorderColor.length() > 0) {
                disabled.setStroke(1, Color.parseColor(AppSpecialButtonBorderColor));
                pressed.setStroke(1, Color.parseColor(AppSpecialButtonBorderColor));
                allButton.setStroke(1, Color.parseColor(AppSpecialButtonBorderColor));
            }
        }

        ScrollView scrollView = findViewById(R.id.ScrollView1);
        scrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

        // The mobile number acts as the logged-in marker: without one, the not-logged-in dialog is
        // shown instead of a request.
        if (mobile.length() > 0) {

            TestInternetConnection testInternetConnection = new TestInternetConnection();

            if (testInternetConnection.isConnected(this)) {

                if (mobile != null && mobile.length() > 0) {
                    tvUsersMobile.setText(mobile);

                    AsyncAccount1Request task2Req = new AsyncAccount1Request();

                    // extended=true goes with the handler that looks for extendedURL and
                    // extendedText in the reply; the number is taken straight from preferences.
                    String url = "https://" + siteUrl + "/api/mobile.php?resource=account1&mobile=" + mobile + "&extended=true";

                    task2Req.execute(url);
                }

            } else {

                // Not cancelable, so the only way out is Ok, which finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.applicationRequiresInternet));
                builder.setMessage(getString(R.string.closingApplication));
                builder.setCancelable(false);

                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finish();
                            }
                        });

                AlertDialog internetFailed = builder.create();

                internetFailed.show();
            }

        } else {

            // Create account and login both open the site URL plus the stored LoginUrl path in
            // DisplayUrl; they differ only in the title extra. An empty LoginUrl gives just the
            // site root.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.not_logged_in));
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.create_account),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            String siteUrlLogin = prefs.getString("LoginUrl", "");

                            Intent intent = new Intent(MyAccount.this, DisplayUrl.class);
                            intent.putExtra("url", "https://" + siteUrl + siteUrlLogin);
                            intent.putExtra("title", getString(R.string.create_account));

                            startActivity(intent);
                        }
                    });

            builder.setNegativeButton(getString(R.string.login),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            String siteUrlLogin = prefs.getString("LoginUrl", "");

                            Intent intent = new Intent(MyAccount.this, DisplayUrl.class);
                            intent.putExtra("url", "https://" + siteUrl + siteUrlLogin);
                            intent.putExtra("title", getString(R.string.login));

                            startActivity(intent);

                        }
                    });

            builder.setNeutralButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Cancel starts MainActivity without calling finish on this one.
                            Intent intent = new Intent(MyAccount.this,
                                    MainActivity.class);

                            startActivity(intent);
                        }
                    });

            AlertDialog notLoggedIn = builder.create();

            notLoggedIn.show();

        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bContinue) {
            // Counts fields whose typed text differs from the current value. An empty field is
            // skipped and keeps its old value. For example, name "Ann" retyped as "Ann" gets the
            // "same" error, while a new email makes the count 1. The request is then sent with the
            // old name and the new email.
            int totalChanges = 0;

            if (etName.length() > 0) {
                if (!etName.getText().toString().equals(name)) {
                    name = etName.getText().toString();
                    totalChanges++;
                } else {
                    etName.setError(getString(R.string.same));
                }
            }

            if (etNewEmail.length() > 0) {
                if (etNewEmail.getText().toString().equals(email)) {
                    etNewEmail.setError(getString(R.string.same));
                } else {
                    email = etNewEmail.getText().toString();
                    totalChanges++;
                }
            }

            if (totalChanges > 0) {
                // If encoding throws, the raw values go into the URL; UTF-8 is a charset every
                // Java platform must support.
                String nameMod = name;
                String emailMod = email;
                try {
                    nameMod = URLEncoder.encode(name, "UTF-8");
                    emailMod = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AsyncActivateRequest task2Req = new AsyncActivateRequest();

                // Both name and email are always sent, even when only one changed; accepted edits
                // are already in the fields so the reply handler can save them.
                String url = "https://" + siteUrl + "/api/mobile.php?resource=activate&mobile=" + mobile + "&name=" + nameMod + "&email=" + emailMod;

                task2Req.execute(url);
            }

        } else if (v.getId() == R.id.bExtended) {
            // Uses whatever extendedUrl and extendedText hold at click time, which are empty
            // strings until the account response sets them.
            Intent intent = new Intent(MyAccount.this, DisplayUrl.class);
            intent.putExtra("url", extendedUrl);
            intent.putExtra("title", extendedText);
            startActivity(intent);
        }

    }

    /**
     * Fetches account JSON on a worker thread and fills the form on the UI thread. Any failure
     * yields null, which leaves the form untouched with no message.
     */
    private class AsyncAccount1Request extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {

                try {

                    // Each key is optional; only present ones overwrite the edit fields, and those
                    // prefilled values are what onClick later compares against.
                    if (json.has("name"))
                        etName.setText(json.getString("name"));

                    if (json.has("email"))
                        etNewEmail.setText(json.getString("email"));

                    // Both keys are required; the button is then styled as an underlined,
                    // bold-italic 18sp link and made visible. Its text and URL are kept for
                    // onClick.
                    if (json.has("extendedURL") && json.has("extendedText")) {

                        SpannableString content = new SpannableString(json.get("extendedText")
                                .toString());

                        // The underline spans the whole string, from 0 to its length, with no span
                        // flags.
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                        bExtended.setText(content);
                        bExtended.setTextColor(ContextCompat.getColor(MyAccount.this, R.color.textColor));

                        bExtended.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        bExtended.setTypeface(null, Typeface.BOLD_ITALIC);
                        bExtended.setVisibility(View.VISIBLE);

                        extendedText = json.get("extendedText").toString();
                        extendedUrl = json.get("extendedURL").toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            // A null or empty URL returns null before any network work.
            if (urls[0] == null || urls[0].length() < 1)
                return null;

            InputStream is = null;
            JSONObject jObj = null;
            String json = null;

            // Making HTTP request
            try {
                URL url = new URL(urls[0]);
                URLConnection urlConnection = url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());

                // A read failure returns null at once; errors from URL or connection setup fall
                // through with json still null and are caught by the check below.
                try {
                    InputStreamToString convert = new InputStreamToString();
                    json = convert.convertStreamToString(is);

                    // The stream is closed only on the successful read path.
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (json == null)
                return null;

            // try parse the string to a JSON object
            try {
                // Invalid JSON is logged and jObj stays null, so the caller sees the same null as
                // a network failure.
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

            return jObj;

        }

    }

    /**
     * Sends the account update. It shows a non-cancelable progress dialog first, runs the request
     * off the UI thread, then reads a plain-text reply of fields separated by "~".
     */
    private class AsyncActivateRequest extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so the task relies on that call
         * order.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MyAccount.this).setTitle(getString(R.string.updatingAccountInfo)).setView(
                    R.layout.selnevo_progress_dialog);

            selnevoProgressDialog = builder.create();

            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String data) {

            super.onPostExecute(data);

            // Dismissed before any branch so the progress dialog never stays over a result dialog.
            selnevoProgressDialog.dismiss();

            if (data != null) {
                // "activate~OK" splits to ["activate","OK"] and counts as success. For
                // "x~ERR4_InvalidPin" only the second part is checked, so it shows the invalid-PIN
                // dialog. A reply with no "~" gives one element and reaches the generic
                // invalid-response dialog.
                String[] separated = data.split("~");

                if (separated.length > 1 && separated[0].equals("activate") && separated[1].equals("OK")) {

                    // The stored values are changed only here, after the server confirms; a failed
                    // or rejected update leaves preferences unchanged.
                    SharedPreferences.Editor editor = prefs.edit();

                    // Writes only values that differ from what is stored. The comparison uses the
                    // same placeholder default as onCreate, so a missing key compares unequal and
                    // gets written.
                    if (name != null && name.length() > 0)
                        if (!name.equals(prefs.getString("name", "Couldn't load data")))
                            editor.putString("name", name);

                    if (email != null && email.length() > 0)
                        if (!email.equals(prefs.getString("email", "Couldn't load data")))
                            editor.putString("email", email);

                    // apply commits in the background, so this activity reads the new values from
                    // prefs only after it is created again.
                    editor.apply();

                    // After saving, MainActivity is started without finishing this activity.
                    Intent intent = new Intent(MyAccount.this,
                            MainActivity.class);

                    startActivity(intent);

                } else {

                    if (separated.length > 1 && separated[1].equals("ERR3_CardholderExistsWithNewMobileNumber")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccount.this);
                        builder.setTitle(getString(R.string.conflictCustomer));
                        builder.setMessage(getString(R.string.conflictMobile));
                        builder.setCancelable(false);

                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    // An empty handler: Ok just closes the dialog and leaves the
                                    // form as it is.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();

                    } else if (separated.length > 1 && separated[1].equals("ERR4_InvalidPin")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccount.this);
                        builder.setTitle(getString(R.string.invalidPin));
                        builder.setMessage(getString(R.string.sureAboutPin));
                        builder.setCancelable(false);

                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();

                    } else {

                        // Covers any reply with "~" that is neither a success nor one of the two
                        // known error codes.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccount.this);
                        builder.setTitle(getString(R.string.invalidResponse));
                        builder.setMessage(getString(R.string.invalidResponse_h));
                        builder.setCancelable(false);

                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });

                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();

                    }

                }

            } else {

                // A null reply covers an empty URL, a bad URL, a failed connection and a failed
                // read alike.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccount.this);
                builder.setTitle(getString(R.string.invalidResponse));
                builder.setMessage(getString(R.string.noResponseAtAll));
                builder.setCancelable(false);

                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();

            }
        }

        @Override
        protected String doInBackground(String... urls) {

            // A null or empty URL returns null, which onPostExecute reports as no response.
            if (urls[0] == null || urls[0].length() < 1)
                return null;

            InputStream is = null;
            String data = null;

            // Making HTTP request
            try {
                URL url = new URL(urls[0]);
                URLConnection urlConnection = url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());

                // A read failure returns null at once, while URL and connection errors fall
                // through with data still null; both paths end in the no-response dialog.
                try {
                    InputStreamToString convert = new InputStreamToString();
                    data = convert.convertStreamToString(is);

                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (data == null)
                return null;

            return data;

        }

    }

}
