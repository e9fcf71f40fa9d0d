/*
 * Lets the user confirm a chosen wash program together with the extra wash options fetched from
 * the server, then continues either to a receipt screen or to a QR scan that starts the equipment.
 * onCreate reads colours, the site host and the chosen program from preferences and the launching
 * Intent. onResume refetches the option list, and the continue button sends an updateevent request
 * naming the program plus each entry in washOptions. The event reply decides the next step: with a
 * stored hexcode it opens WashReceipt, otherwise it launches the scanner, whose result
 * handleScanResult turns into a web page or a process request. All four background tasks share one
 * fetch-to-string routine that returns null on any failure, and most outcomes end in a dialog
 * whose Ok button starts MainActivity.
 */
package com.selnevo.solaflex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Lifecycle methods, the click handler and the inner AsyncTask classes share state through these
 * fields. The inner tasks are non-static, so their onPostExecute methods read and write the fields
 * directly on the UI thread.
 */
public class WashOptions extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    /**
     * Preferences file name, rebuilt from the package-name string in both onCreate and onResume.
     */
    private String filename = null;
    /**
     * Phone number read from preferences in onResume; an empty value is treated as not logged in,
     * and the number is sent as the mobile parameter of every request.
     */
    private String mobileNr = null;
    /**
     * Set only when an updateevent reply succeeds, from the stored hexcode preference;
     * handleScanResult reads it later to choose what goes into the data parameter.
     */
    private String hexcode;
    private String siteUrl;
    private TextView tvWashProgram;
    /**
     * Event number of the program chosen on the previous screen, taken from the eventID extra,
     * defaulting to 0.
     */
    private int chosenWashProgram;
    /**
     * Filled from the third field of a successful updateevent reply and forwarded to WashReceipt
     * or to the process request as extra.
     */
    private int statisticalEventID;
    private WashProgramAdapter adpt;
    /**
     * Options parsed from the server reply; onClick appends each one's event ID to the update
     * request, and the receipt lists their names.
     */
    private ArrayList<WashProgram> washOptions;
    private Button bContinue;
    /**
     * Name of the chosen program, placed first in the products array sent to WashReceipt.
     */
    private String washProgramName;
    private ListView lvWashPrograms;

    /**
     * Back navigation starts a fresh MainActivity instead of calling super, so the default back
     * handling does not finish this screen here.
     */
    @Override
    public void onBackPressed() {
        Intent restart = new Intent(this, MainActivity.class);
        startActivity(restart);
    }
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; it is launched later from AsyncDefaultEventRequest when
     * no hexcode is stored.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK reply is forwarded to handleScanResult; a cancelled scan
                    // leaves the screen as it is and shows no dialog.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        handleScanResult(data);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.washoptions);
        LinearLayout ll = findViewById(R.id.LinearLayout1);
        ll.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
        // The same preferences file is reopened in onResume and read again inside dialog callbacks
        // and tasks.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Both colours default to an empty string, which the length checks below treat as keeping
        // the theme's own colours.
        String topBgColor = prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String topFgColor = prefs.getString("AppTextColor", "");
        if (ab != null) {
            if (topBgColor.length()>0) {
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topBgColor)));
            }
            if (topFgColor.length()>0) {
                // Html.fromHtml with a flags argument exists only from API 24; older devices use
                // the single-argument form. Both produce the headline wrapped in a font tag
                // carrying the stored text colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ab.setTitle(Html.fromHtml( "<font color=" + topFgColor + ">"
                            + getString(R.string.tvAppHeadlineWashOptions) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ab.setTitle(Html.fromHtml( "<font color=" + topFgColor + ">"
                            + getString(R.string.tvAppHeadlineWashOptions) + "</font>"));
                }
            } else {
                ab.setTitle(getString(R.string.tvAppHeadlineWashOptions));
            }
        } else {
            // Without a support action bar the plain window title is set, and the stored colours
            // are not applied.
            setTitle(getString(R.string.tvAppHeadlineWashOptions));
        }
        // An empty stored site falls back to the built-in siteUrl resource.
        siteUrl = prefs.getString("site", "");
        if (siteUrl.length() <= 0)
            siteUrl = getResources().getString(R.string.siteUrl);

        tvWashProgram = findViewById(R.id.tvWashProgram);

        Intent thisIntent = getIntent();
        // The name goes first in the receipt product list, and eventID becomes the first event
        // number in every updateevent request.
        washProgramName = thisIntent.getStringExtra("name");
        String washProgramNameAndPrice = thisIntent.getStringExtra("nameAndPrice");
        chosenWashProgram = thisIntent.getIntExtra("eventID", 0);


        // The header line is hidden both when nameAndPrice is missing and when it is empty, so it
        // is shown only for a non-empty value.
        if (washProgramNameAndPrice != null) {
            if (washProgramNameAndPrice.length() > 0) {
                tvWashProgram.setText(washProgramNameAndPrice);
            } else {
                tvWashProgram.setVisibility(View.GONE);
            }
        } else {
            tvWashProgram.setVisibility(View.GONE);
        }
        bContinue = findViewById(R.id.bContinue);
        // bContinue is the only view registered with this listener, and onClick handles only its
        // id.
        bContinue.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences and the phone number are reread on each resume, so a number stored by
        // another screen while this one was paused is picked up on return.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        mobileNr = prefs.getString("number", "");
        // Adapter and list are recreated on every resume, so options from an earlier fetch are
        // discarded rather than duplicated when the request below runs again.
        adpt = new WashProgramAdapter(new ArrayList<>(), this);
        washOptions = new ArrayList<WashProgram>();
        lvWashPrograms = findViewById(R.id.lvWashOptions);
        lvWashPrograms.setAdapter(adpt);
        TestInternetConnection mtc = new TestInternetConnection();
        // The option list is requested only when a connection is reported; otherwise a
        // non-cancelable dialog sends the user back to MainActivity.
        if (mtc.isConnected(this)) {
            AsyncWashOptionsRequest awor = new AsyncWashOptionsRequest();
            // mobileNr is appended as it stands; an empty number still sends the request, with an
            // empty mobile parameter.
            awor.execute("https://" + siteUrl + "/api/solapp.php?resource=washoptions&mobile=" + mobileNr);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
            builder.setTitle(getString(R.string.internetAccessRequiredForTask));
            builder.setMessage(getString(R.string.returningStart));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent restart = new Intent(WashOptions.this, MainActivity.class);
                    startActivity(restart);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Only bContinue is handled; any other id reaches default and does nothing.
        switch(v.getId()) {
            case R.id.bContinue: {
                // An empty stored number is treated as not logged in and leads to the account
                // dialog below instead of any request.
                if (mobileNr.length() > 0) {
                    String urlDefaultEventReq = "https://" + siteUrl +
                            "/api/mobile.php?resource=updateevent&mobile=" + mobileNr +
                            "&event=" + chosenWashProgram;
                    // The event parameter becomes a comma-separated list: the chosen program
                    // first, then the event ID of each WashProgram in washOptions in list order.
                    // For example, program 12 with options 30 and 31 gives event=12,30,31; with no
                    // options it is just event=12.
                    if (washOptions != null && washOptions.size() > 0) {
                        for (int nr = 0; nr < washOptions.size(); nr++) {
                            urlDefaultEventReq = urlDefaultEventReq + "," + washOptions.get(nr).getEventID();
                        }
                    }
                    TestInternetConnection mtc = new TestInternetConnection();
                    // Connectivity is tested again at click time, separately from the check made
                    // in onResume.
                    if (mtc.isConnected(this)) {
                        AsyncDefaultEventRequest aser = new AsyncDefaultEventRequest();
                        aser.execute(urlDefaultEventReq);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                        builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                        builder.setMessage(getString(R.string.returningStart));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent restart = new Intent(WashOptions.this, MainActivity.class);
                                startActivity(restart);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.not_logged_in));
                    builder.setCancelable(false);
                    // Create account and login both open DisplayUrl on the site path stored under
                    // LoginUrl; only the title passed differs.
                    builder.setPositiveButton(getString(R.string.create_account), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = prefs.getString("LoginUrl", "");
                            Intent displayBrowser = new Intent(WashOptions.this, DisplayUrl.class);
                            displayBrowser.putExtra("url", "https://" + siteUrl + url);
                            displayBrowser.putExtra("title", getString(R.string.create_account));
                            startActivity(displayBrowser);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = prefs.getString("LoginUrl", "");
                            Intent displayBrowser = new Intent(WashOptions.this, DisplayUrl.class);
                            displayBrowser.putExtra("url", "https://" + siteUrl + url);
                            displayBrowser.putExtra("title", getString(R.string.login));
                            startActivity(displayBrowser);
                        }
                    });
                    // Cancel only closes the dialog and leaves the user on this screen.
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fetches the wash option list for the current number and fills washOptions and the adapter. A
     * null reply is treated as a failed fetch and falls back to registering the chosen program
     * alone.
     */
    private class AsyncWashOptionsRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // The reply is a tilde-separated list, and each field is URL-decoded. A field
                // whose decoding throws keeps its raw text.
                String[] retArray = result.split("~");
                int sizeOfArray = retArray.length;
                for (int i = 0; i < sizeOfArray; i++) {
                    try {
                        retArray[i] = URLDecoder.decode(retArray[i], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The reply must start with washoptions and OK and have at least five fields; any
                // other non-null reply leaves the list empty and shows nothing.
                if (sizeOfArray >= 2 && retArray[0].contentEquals("washoptions") &&
                        retArray[1].contentEquals("OK") && sizeOfArray >= 5) {
                    // From index 2 the fields are read in groups of five, and a group is taken
                    // only when all five exist. With 12 fields the groups start at 2 and 7; with
                    // 11 fields only the group at 2 is used and fields 7 to 10 are ignored.
                    for (int i = 2; i + 4 < sizeOfArray; i += 5) {
                        // Within a group, fields i and i+4 are parsed as ints and fields i+2 and
                        // i+3 as floats. The constructor receives field i+3 before field i+2.
                        washOptions.add(new WashProgram(retArray[i + 1], Float.parseFloat(retArray[i + 3]),
                                Float.parseFloat(retArray[i + 2]), "",
                                Integer.parseInt(retArray[i]), Integer.parseInt(retArray[i + 4]), "",
                                false, true, true, ""));
                    }
                    // The same list object is handed to the adapter and kept in washOptions, which
                    // onClick later reads to build the event list.
                    adpt.setItemList(washOptions);
                    adpt.notifyDataSetChanged();
                }
            } else {
                // On a null reply the options are skipped, and the updateevent request carries
                // only chosenWashProgram, so the flow continues as if there were no options.
                if (mobileNr.length() > 0) {
                    String urlDefaultEventReq = "https://" + siteUrl +
                            "/api/mobile.php?resource=updateevent&mobile=" + mobileNr + "&event=" + chosenWashProgram;
                    TestInternetConnection mtc = new TestInternetConnection();
                    if (mtc.isConnected(WashOptions.this)) {
                        AsyncDefaultEventRequest aser = new AsyncDefaultEventRequest();
                        aser.execute(urlDefaultEventReq);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                        builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                        builder.setMessage(getString(R.string.returningStart));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent restart = new Intent(WashOptions.this, MainActivity.class);
                                startActivity(restart);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // Same not-logged-in dialog as in onClick, shown when there is no stored
                    // number.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.not_logged_in));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.create_account), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = prefs.getString("LoginUrl", "");
                            Intent displayBrowser = new Intent(WashOptions.this, DisplayUrl.class);
                            displayBrowser.putExtra("url", "https://" + siteUrl + url);
                            displayBrowser.putExtra("title", getString(R.string.create_account));
                            startActivity(displayBrowser);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = prefs.getString("LoginUrl", "");
                            Intent displayBrowser = new Intent(WashOptions.this, DisplayUrl.class);
                            displayBrowser.putExtra("url", "https://" + siteUrl + url);
                            displayBrowser.putExtra("title", getString(R.string.login));
                            startActivity(displayBrowser);
                        }
                    });
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
        /**
         * Runs on the background thread. It opens the URL, reads the whole body through
         * InputStreamToString and returns it. An empty URL, a malformed URL, an IO error or a read
         * failure all produce null, which onPostExecute handles as no reply.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params[0] != null && params[0].length() >= 1) {
                URL ur;
                try {
                    ur = new URL(params[0]);
                    try {
                        URLConnection urlConnection = ur.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        String ret = null;
                        try {
                            InputStreamToString its = new InputStreamToString();
                            ret = its.convertStreamToString(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (ret == null) {
                            // Some problem reading data
                            return null;
                        }
                        // At this point we have the result
                        return ret;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Sends an updateevent request, either the one built in onClick or the program-only fallback.
     * On success it chooses between the receipt screen and the QR scanner.
     */
    private class AsyncDefaultEventRequest extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                String[] retArray = result.split("~");
                int sizeOfArray = retArray.length;
                for (int i = 0; i < sizeOfArray; i++) {
                    try {
                        retArray[i] = URLDecoder.decode(retArray[i], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Response keywords are compared ignoring case here, unlike the exact match used
                // for the option list.
                if (sizeOfArray >= 2 && retArray[0].equalsIgnoreCase("updateevent") &&
                        retArray[1].equalsIgnoreCase("OK"))
                {
                    // A third field, when present, becomes statisticalEventID; without it the
                    // previous value stays, which is 0 until some reply sets it.
                    if (sizeOfArray >= 3) {
                        statisticalEventID = Integer.parseInt(retArray[2]);
                    }
                    // hexcode is read fresh from preferences at this point and kept in the field,
                    // so handleScanResult later sees the same value.
                    hexcode = prefs.getString("hexcode", "");
                    if (hexcode.length() > 0) {
                        Intent printIntent = new Intent(WashOptions.this, WashReceipt.class);
                        // The products array has at least 20 slots, or one more than the option
                        // count if that is larger. With 3 options it has 20 entries, of which 0 to
                        // 3 are filled and the rest stay null; with 25 options it has 26.
                        String[] washPrograms = new String[Math.max(20, washOptions != null ? washOptions.size() + 1 : 0)];
                        // Slot 0 holds the program name from the launching Intent, which is null
                        // if that extra was absent.
                        washPrograms[0] = washProgramName;
                        if (washOptions != null && washOptions.size() > 0) {
                            for (int i = 0; i < washOptions.size(); i++) {
                                washPrograms[i + 1] = washOptions.get(i).getName();
                            }
                        }
                        printIntent.putExtra("products", washPrograms);
                        printIntent.putExtra("statisticalEvent", statisticalEventID);
                        // On this path no scan happens; the receipt screen gets the product names
                        // and the statistical event number.
                        startActivity(printIntent);
                    } else {
                        // Without a hexcode the user must scan a code. A logging request is sent
                        // first only when online, while the scanner is launched in either case.
                        TestInternetConnection mtc = new TestInternetConnection();
                        if (mtc.isConnected(WashOptions.this)) {
                            AsyncSimpleLoggingRequest aslr = new AsyncSimpleLoggingRequest();
                            // The message uses underscores instead of spaces, so it is appended to
                            // the URL without encoding.
                            aslr.execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" +
                                    prefs.getString("number","") + "&message=Ska_skanna_QR-kod");
                        }
                        Intent launchScanner = new Intent(WashOptions.this, ScanQRCode.class);
                        // The scan result comes back through activityResultLauncher to
                        // handleScanResult.
                        activityResultLauncher.launch(launchScanner);
                    }
                } else if (sizeOfArray >= 2 && retArray[0].equalsIgnoreCase("updateevent") &&
                        retArray[1].equalsIgnoreCase("failed")) {
                    // An explicit failed reply and any unrecognised reply in the next branch lead
                    // to the same updateEventFailed dialog and a return to MainActivity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.technicalDifficulties));
                    builder.setMessage(getString(R.string.updateEventFailed));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.technicalDifficulties));
                    builder.setMessage(getString(R.string.updateEventFailed));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // A null result means the request produced no usable body, and it is reported as
                // noResponse rather than as a failed update.
                AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                builder.setTitle(getString(R.string.technicalDifficulties));
                builder.setMessage(getString(R.string.noResponse));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restart = new Intent(WashOptions.this, MainActivity.class);
                        startActivity(restart);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * Same fetch as AsyncWashOptionsRequest.doInBackground: the body as a string, or null on
         * any failure.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params[0] != null && params[0].length() >= 1) {
                URL ur;
                try {
                    ur = new URL(params[0]);
                    try {
                        URLConnection urlConnection = ur.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        String ret = null;
                        try {
                            InputStreamToString its = new InputStreamToString();
                            ret = its.convertStreamToString(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (ret == null) {
                            // Some problem reading data
                            return null;
                        } else {
                            // At this point we have the result
                            return ret;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Sends the process request built in handleScanResult while a blocking progress dialog is
     * shown, then maps the reply text to one of several outcome dialogs.
     */
    private class AsyncProcessRequest extends AsyncTask<String, Void, String>
    {
        /**
         * Created in onPreExecute and dismissed first in onPostExecute. Both run on the UI thread
         * and execute calls onPreExecute first, so the dialog exists by the time it is dismissed.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            this.selnevoProgressDialog.dismiss();
            if (result != null)
            {
                // Success requires the marker followed by this user's number. With number 12345
                // the reply must contain AVL_OK_12345, so an OK carrying another number falls
                // through to the later checks.
                if (result.contains("AVL_OK_" + mobileNr)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.completedTransaction));
                    builder.setMessage(getString(R.string.equipmentActivated));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (result.contains("AVL_HittadeEjIP") ||
                        result.contains("AVL_IngenKontaktMedCtrl")) {
                    // Controller not found
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.technicalDifficulties));
                    builder.setMessage(getString(R.string.connectionFailed));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (result.contains("AVL_EJG_DAYLIMIT")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.dayLimitReached));
                    builder.setMessage(getString(R.string.dayLimit));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (result.contains("AVL_EJG")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.failure));
                    builder.setMessage(getString(R.string.balanceTooLow));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Any non-null reply that matches none of the markers is reported as
                    // couldNotUtilizeBalance.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.technicalDifficulties));
                    builder.setMessage(getString(R.string.couldNotUtilizeBalance));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent restart = new Intent(WashOptions.this, MainActivity.class);
                            startActivity(restart);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                builder.setTitle(getString(R.string.technicalDifficulties));
                builder.setMessage(getString(R.string.noResponse));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restart = new Intent(WashOptions.this, MainActivity.class);
                        startActivity(restart);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Uses the AndroidX dialog with a custom layout as the progress indicator. It is
            // non-cancelable, so the user cannot dismiss it while the purchase request runs.
            androidx.appcompat.app.AlertDialog.Builder selnevoProgressDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(WashOptions.this);
            selnevoProgressDialogBuilder.setTitle(getString(R.string.processingPurchase));
            selnevoProgressDialogBuilder.setView(R.layout.selnevo_progress_dialog);
            selnevoProgressDialog = selnevoProgressDialogBuilder.create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }
        /**
         * Same fetch routine as the other tasks: the body, or null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params[0] != null && params[0].length() >= 1) {
                URL ur;
                try {
                    ur = new URL(params[0]);
                    try {
                        URLConnection urlConnection = ur.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        String ret = null;
                        try {
                            InputStreamToString its = new InputStreamToString();
                            ret = its.convertStreamToString(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (ret == null) {
                            // Some problem reading data
                            return null;
                        } else {
                            // At this point we have the result
                            return ret;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Turns the scanner result into the next step. A URL code opens that page in DisplayUrl, and a
     * text code is sent as the device to process.php. A missing intent or an empty value logs the
     * case and shows an invalid-QR dialog, and any other barcode Type does nothing.
     */
    private void handleScanResult(Intent intent) {
        if (null != intent) {
            // Type defaults to 0 when the extra is missing and is compared with the ML Kit Barcode
            // type constants.
            int type = intent.getIntExtra("Type", 0);
            if (type == Barcode.TYPE_URL) {
                String receivedUrl = intent.getStringExtra("Url");
                String receivedUrlDisplayValue = intent.getStringExtra("UrlDisplayValue");
                String receivedUrlRawValue = intent.getStringExtra("UrlRawValue");
                String receivedUrlTitle = intent.getStringExtra("Url_Title");
                // The first non-empty value among Url, UrlDisplayValue and UrlRawValue is used; if
                // all three are empty, receivedUrl ends up empty.
                if (receivedUrl.length() > 0) {

                } else if (receivedUrlDisplayValue.length() > 0) {
                    receivedUrl = receivedUrlDisplayValue;
                } else if (receivedUrlRawValue.length() > 0) {
                    receivedUrl = receivedUrlRawValue;
                } else receivedUrl = "";
                if (receivedUrl.length() > 0) {
                    Intent displayBrowser = new Intent(WashOptions.this, DisplayUrl.class);
                    displayBrowser.putExtra("url", receivedUrl);
                    displayBrowser.putExtra("title", receivedUrlTitle);
                    startActivity(displayBrowser);
                } else {
                    // An empty URL is logged when online, and the invalid-QR dialog's Ok button
                    // only closes it, leaving the user on this screen.
                    TestInternetConnection mtc = new TestInternetConnection();
                    if (mtc.isConnected(WashOptions.this)) {
                        AsyncSimpleLoggingRequest aslr = new AsyncSimpleLoggingRequest();
                        aslr.execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" +
                                prefs.getString("number", "") + "&message=Skanning_klar.Resultat_saknar_url." + receivedUrl);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.invalidQR));
                    builder.setMessage(getString(R.string.somethingWrong));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (type == Barcode.TYPE_TEXT) {
                String receivedText = intent.getStringExtra("Text");
                if (receivedText.length() > 0) {
                    String encodedDevice;
                    try {
                        // The scanned text goes into the device query parameter, so it is
                        // URL-encoded first; if encoding throws, the device parameter is sent
                        // empty.
                        encodedDevice = URLEncoder.encode(receivedText, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        encodedDevice = "";
                    }
                    // data carries the hexcode stored in AsyncDefaultEventRequest when it is
                    // non-empty, otherwise the phone number. quantity is fixed at 1, and extra
                    // carries statisticalEventID from the updateevent reply.
                    if (hexcode.length() > 0) {
                        AsyncProcessRequest apr = new AsyncProcessRequest();
                        apr.execute("https://" + siteUrl + "/dh/process.php?prt=12&ctrl=1000&device=" + encodedDevice + "&data=" + hexcode + "&quantity=1" + "&extra=" + statisticalEventID);
                    } else {
                        AsyncProcessRequest apr = new AsyncProcessRequest();
                        apr.execute("https://" + siteUrl + "/dh/process.php?prt=12&ctrl=1000&device=" + encodedDevice + "&data=" + mobileNr + "&quantity=1" + "&extra=" + statisticalEventID);
                    }
                } else {
                    // Empty scanned text is logged when online, and the user stays here after
                    // closing the invalid-QR dialog.
                    TestInternetConnection mtc = new TestInternetConnection();
                    if (mtc.isConnected(WashOptions.this)) {
                        AsyncSimpleLoggingRequest aslr = new AsyncSimpleLoggingRequest();
                        aslr.execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" +
                                prefs.getString("number", "") + "&message=Skanning_klar.Resultat_saknar_text." + receivedText);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
                    builder.setTitle(getString(R.string.invalidQR));
                    builder.setMessage(getString(R.string.somethingWrong));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } else {
            // Without an intent there is nothing to act on. This log message contains spaces and a
            // comma, so unlike the underscore messages above it is URL-encoded before being
            // appended.
            TestInternetConnection mtc = new TestInternetConnection();
            if (mtc.isConnected(WashOptions.this)) {
                try {
                    AsyncSimpleLoggingRequest aslr = new AsyncSimpleLoggingRequest();
                    aslr.execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" +
                            prefs.getString("number", "") + "&message=" + URLEncoder.encode("Skanning klar, intent saknas.", "utf-8"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(WashOptions.this);
            builder.setTitle(getString(R.string.invalidQR));
            builder.setMessage(getString(R.string.somethingWrong));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Logging-only request: the reply is written to the debug log, and a null result is ignored
     * without any dialog.
     */
    private class AsyncSimpleLoggingRequest extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                Log.d("simple logging", result);
            }
        }
        /**
         * Same fetch routine as the other tasks: the body, or null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params[0] != null && params[0].length() >= 1) {
                URL ur;
                try {
                    ur = new URL(params[0]);
                    try {
                        URLConnection urlConnection = ur.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        String ret = null;
                        try {
                            InputStreamToString its = new InputStreamToString();
                            ret = its.convertStreamToString(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (ret == null) {
                            // Some problem reading data
                            return null;
                        } else {
                            // At this point we have the result
                            return ret;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
