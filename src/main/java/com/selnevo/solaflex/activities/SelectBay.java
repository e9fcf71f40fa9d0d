/*
 * Shows a list of readers fetched from the site's rooms API and, after the user confirms one,
 * starts it, tracks it and finishes it through a chain of background requests that all run on this
 * activity's shared fields. onCreate fires AsyncJsonRequest, whose result fills the reader list
 * and installs the click handler; a confirmed click runs AsyncStartReaderRequest, which opens a
 * status dialog and schedules AsyncUpdateRequest after five minutes. Each update or finish
 * response dismisses the current status dialog and builds a fresh one from the same adapter and
 * row list, so rows pile up across steps until an end time arrives. keepAsking and
 * updateSelectBayDialog together decide whether another poll is scheduled, and selectedReader must
 * be set by a list click before any start, update or finish URL is built.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.ReaderAdapter;
import com.selnevo.solaflex.activities.adapters.SelectBayStatusAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Reader;
import com.selnevo.solaflex.activities.classes.SelectBayStatusItem;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose state is shared by its inner AsyncTask classes; their onPostExecute methods run
 * on the main thread and read and overwrite the same fields, so the order the responses arrive in
 * decides what the status dialog shows.
 */
public class SelectBay extends AppCompatActivity {
    /**
     * Adapter behind lvReaders; it starts with an empty list and gets lReader once the rooms
     * response has been parsed.
     */
    private ReaderAdapter adpt;
    private String filename = null;
    /**
     * Readers in the same order as the adapter rows, so the click position can index it directly;
     * it is replaced wholesale on each rooms response.
     */
    private List<Reader> lReader;
    /**
     * Status rows for the dialog; reset only when the user confirms a start, then appended to by
     * the start, finish and update handlers, so every step's rows stay visible together.
     */
    private List<SelectBayStatusItem> list;
    private ListView lvStatus;
    private ListView lvReaders;
    private SelectBayStatusAdapter selectBayStatusAdapter;
    /**
     * Phone number read from preferences; an empty value routes a click to the login or create
     * account dialog instead of a start request.
     */
    private String mobile;
    private String siteUrl;
    /**
     * The single status dialog currently on screen; each handler dismisses it before creating a
     * replacement so only one is shown at a time.
     */
    private Dialog selectBayDialog;
    /**
     * Values from the finish and update responses; they persist between responses, so a key
     * missing from a later response keeps the earlier value.
     */
    private String newBalance;
    private String activatedTime;
    private String endedTime;
    private String passedMinutes;
    private String price;
    /**
     * Reader picked in the list; start, finish and update URLs all read its ids, so it must be set
     * before any of those requests run.
     */
    private Reader selectedReader;
    /**
     * Balance string from the rooms response, shown as a row in the start dialog only when
     * non-empty.
     */
    private String balanceAtStart;
    /**
     * Polling gate: the finish button in the start dialog clears it so a pending update is
     * ignored, while finish and update results set it again while no end time is known.
     */
    private boolean keepAsking;

    /**
     * Preferences file named from the packageName string plus ".save"; holds the site, number,
     * login path and all colour settings used below.
     */
    private SharedPreferences prefs;

    //  Whether the bay status dialog should keep polling for updates
    private boolean updateSelectBayDialog = true;

    /**
     * Back launches MainActivity with a plain intent and does not call super, so this method
     * itself does not finish the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Sets up both adapters, applies the stored top bar and text colours, picks the site and
     * number, then either requests the reader list or, without a connection, shows a dialog that
     * leads back to MainActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sunbed_room_list);

        // The adapter is bound with an empty list first so the ListView is valid before the
        // network reply arrives.
        adpt = new ReaderAdapter(new ArrayList<Reader>(), this);
        lvReaders = findViewById(R.id.lvReaders);
        lvReaders.setAdapter(adpt);
        lReader = new ArrayList<>();

        // The status adapter is created once and reused by every status dialog the handlers build
        // later.
        selectBayStatusAdapter = new SelectBayStatusAdapter(new ArrayList<SelectBayStatusItem>(), this);
        list = new ArrayList<>();

        // Same file name rule as the rest of the app's settings, for example a packageName string
        // of "a.b" gives the file "a.b.save".
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // An empty string means no custom colour; Color.parseColor throws IllegalArgumentException
        // for text it cannot parse, so stored values must be valid colour strings.
        String appTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar actionBar =getSupportActionBar();

        String appTextColor = prefs.getString("AppTextColor", "");

        // Without an action bar the plain activity title is used and the colour settings are not
        // applied.
        if (actionBar != null) {
            if (appTopBarColor.length() > 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }
            //  Color the title text to fit the background of the top bar
            if (appTextColor.length() > 0) {
                // From API 24 Html.fromHtml needs a mode flag; FROM_HTML_MODE_LEGACY keeps the old
                // behaviour, and older releases use the one argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" +
                            getString(R.string.tvAppHeadlineSunbedRoomList) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" +
                            getString(R.string.tvAppHeadlineSunbedRoomList) + "</font>"));
                }

            } else {
                actionBar.setTitle(getString(R.string.tvAppHeadlineSunbedRoomList));
            }
        } else {
            setTitle(getString(R.string.tvAppHeadlineSunbedRoomList));
        }

        // An empty stored site falls back to the siteUrl string resource; the same rule is
        // repeated inside the update handler.
        siteUrl = prefs.getString("site", "");
        if (siteUrl.length() <= 0) {
            siteUrl = getResources().getString(R.string.siteUrl);
        }

        mobile = prefs.getString("number", "");

        // The connection check only guards the first request; later requests in the flow check
        // again or rely on null handling in doInBackground.
        TestInternetConnection testInternetConnection = new TestInternetConnection();
        if (testInternetConnection.isConnected(this)) {
            // A missing extra yields 0, which is treated as no group and omits the readergroup
            // parameter, for example group 7 adds "&readergroup=7" to the rooms URL.
            int readergroup = getIntent().getIntExtra("readergroup", 0);
            if (readergroup != 0) {
                new AsyncJsonRequest().execute("https://" + siteUrl + "/api/solapp.php?resource=rooms&json=true&readergroup=" + readergroup + "&mobile=" + mobile + "&ordergen=1&startorstopdevice=2");
            } else {
                new AsyncJsonRequest().execute("https://" + siteUrl + "/api/solapp.php?resource=rooms&json=true&mobile=" + mobile + "&ordergen=1&startorstopdevice=2");
            }
        } else {
            // Not cancelable, so the only way out of this dialog is the Ok button, which starts
            // MainActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.internetAccessRequiredForTask));
            builder.setMessage(getString(R.string.returningStart));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(SelectBay.this, MainActivity.class);
                    startActivity(intent);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Background colour comes from the appBackgroundcolor resource, not from preferences like
        // the bar colours.
        RelativeLayout relLayout = findViewById(R.id.RelativeLayoutSunbedRoomList);
        relLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
        // Polling is enabled from the start; only the finish button or an end time turns it off.
        keepAsking = true;
    }

    /**
     * Fetches the reader list and account data, then wires the list click handler that leads to
     * the start confirmation.
     */
    private class AsyncJsonRequest extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jObj = null;

            if (params[0] == null || params[0].length() < 1) {
                return null;
            }
            try {

                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                // getInputStream performs the request; an HTTP error status or unreachable host
                // raises IOException, caught below and turned into a null result.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {

                    // The whole body is read into one string before parsing, because JSONObject
                    // needs the complete text.
                    String result = new InputStreamToString().convertStreamToString(in);

                    in.close();
                    if (result == null) {
                        return null;
                    }

                    // A parse failure is only logged and leaves jObj null, which onPostExecute
                    // treats the same as a network failure.
                    try {
                        jObj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject incomingJsonObj) {
            super.onPostExecute(incomingJsonObj);

            if (incomingJsonObj == null) {       //	<-- We only continue if there is a successful Api response...
                return;                             //		...otherwise end execution
            }

            JSONArray jArr = null;

            try {
                // Each key is optional; a missing Rooms key leaves jArr null, so no list and no
                // click handler are installed.
                if (incomingJsonObj.has("Rooms")) {
                    jArr = incomingJsonObj.getJSONArray("Rooms");
                }
                    // A JSONException here, for example Rooms present but not an array, skips the
                    // remaining key reads in this block.
                    if (incomingJsonObj.has("Balance")) {
                        balanceAtStart = incomingJsonObj.getString("Balance");
                    }

                // Only the exact string "1" enables polling; any other value disables it, and a
                // missing key keeps the default true.
                if (incomingJsonObj.has("UpdateSelectBayDialog")) {
                        updateSelectBayDialog = incomingJsonObj.getString("UpdateSelectBayDialog").equals("1");
                        }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty Rooms array is handled like a missing one: the old list and any earlier
            // click handler stay as they were.
            if (jArr != null && jArr.length() > 0) {

                // A fresh list is built so the adapter and the click handler see the same
                // instance, keeping positions aligned.
                lReader = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    try {
                        JSONObject jObj = jArr.getJSONObject(i);
                        Boolean blocked;
                        // getInt throws for a missing or non-numeric Blocked value, and the catch
                        // then skips this reader; 1 means blocked and any other integer means not
                        // blocked.
                        if (jObj.getInt("Blocked") == 1) {
                            blocked = true;
                        } else {
                            blocked = false;
                        }


                        // Id, Name and FinishReader are required strings; a reader lacking any of
                        // them is dropped by the catch below, so the list can be shorter than the
                        // array.
                        lReader.add(new Reader(jObj.getString("Id"), jObj.getString("Name"), blocked, jObj.getString("FinishReader")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter receives the same list object the click handler indexes, so position
                // i in the view is lReader.get(i).
                adpt.setItemList(lReader);
                adpt.notifyDataSetChanged();

                // The handler is installed on each successful response and replaces any earlier
                // one.
                lvReaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                        // selectedReader is stored before any dialog appears, so the start handler
                        // later uses this reader even if the user declines and picks another.
                        final Reader reader = lReader.get(position);
                        selectedReader = reader;

                        // An occupied reader only gets an information dialog whose Ok does
                        // nothing.
                        final boolean occupied = reader.getOccupied();
                        if (occupied) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);
                            builder.setMessage(getString(R.string.equipmentBusy));
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // Starting needs both a stored number and a live connection; without
                            // the number the login dialog is shown instead.
                            if (mobile.length() > 0) {
                                TestInternetConnection testInternetConnection = new TestInternetConnection();
                                if (testInternetConnection.isConnected(SelectBay.this)) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);
                                    builder.setTitle(getString(R.string.areYouAt) + " " + reader.getName() + "?");
                                    builder.setMessage(getString(R.string.debitingStarts));
                                    builder.setCancelable(false);
                                    // Only the Yes button sends the start request; No closes the
                                    // dialog with no other effect.
                                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The row list is reset here and only here, so each
                                            // confirmed start begins a new set of status rows.
                                            list = new ArrayList<>();
                                            // The device parameter carries the reader id, for
                                            // example id 12 with number 555 gives
                                            // resource=startreader&mobile=555&device=12.
                                            new AsyncStartReaderRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=startreader&mobile=" + mobile + "&device=" + reader.getReaderID());
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);
                                    builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                                    builder.setMessage(getString(R.string.returningStart));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(SelectBay.this, MainActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            } else {
                                //No mobile number stored
                                //Therefore ask the user to register or to login
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);

                                // Create account and login open DisplayUrl with the same URL, site
                                // plus the stored LoginUrl path; only the screen title differs.
                                builder.setTitle(getString(R.string.not_logged_in));
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.create_account), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String loginUrl = prefs.getString("LoginUrl", "");
                                        Intent intent = new Intent(SelectBay.this, DisplayUrl.class);
                                        intent.putExtra("url", "https://" + siteUrl + loginUrl);
                                        intent.putExtra("title", getString(R.string.create_account));
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String loginUrl = prefs.getString("LoginUrl", "");
                                        Intent intent = new Intent(SelectBay.this, DisplayUrl.class);
                                        intent.putExtra("url", "https://" + siteUrl + loginUrl);
                                        intent.putExtra("title", getString(R.string.login));
                                        startActivity(intent);
                                    }
                                });
                                // Cancel just closes the dialog, leaving the user on the reader
                                // list.
                                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Sends the start request for the confirmed reader, shows the first status dialog on success
     * and schedules the first poll five minutes later.
     */
    private class AsyncStartReaderRequest extends AsyncTask<String, Void, JSONObject> {
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        /**
         * Shows a non-cancelable progress dialog that onPostExecute always dismisses, so the user
         * cannot act while the start request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SelectBay.this)
                    .setTitle(getString(R.string.select_bay_start))
                    .setView(R.layout.selnevo_progress_dialog);

            selnevoProgressDialog = dialogBuilder.create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        /**
         * Same fetch and parse rules as the reader list request: any failure yields null.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jObj = null;

            if (params[0] == null || params[0].length() < 1) {
                return null;
            }

            try {

                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {

                    String result = new InputStreamToString().convertStreamToString(in);
                    in.close();
                    if (result == null) {
                        return null;
                    }
                    try {
                        jObj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any branch so it never stays on screen after
            // the response.
            selnevoProgressDialog.dismiss();
            if (result == null) {       //	<-- Without a readable Api response the user is told the connection failed
                try {
                    // A synthesized Title and Message make the null case flow through the same
                    // failure alert as a server error; if even this fails the method just returns.
                    result = new JSONObject().put("Title", getString(R.string.technicalDifficulties)).put("Message", getString(R.string.connectionFailed));
                } catch (JSONException e) {
                    return;
                }
            }
            // Defaults mean a response without Title or Message shows an alert with empty texts.
            String title = "";
            String message = "";
            boolean start = false;

            try {
                title = (result.has("Title"))?result.getString("Title"):"";
                message = (result.has("Message"))?result.getString("Message"):"";
                // Start succeeds only when Success is present and equals 1; a non-numeric Success
                // throws, is caught, and leaves start false.
                start = result.has("Success") && (result.getInt("Success") == 1);
                // activatedTime is a field, so a response without Start keeps any value set by an
                // earlier response.
                if (result.has("Start")) {
                    activatedTime = result.getString("Start");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (start) {

                // With no start time the local clock is used, for example 14:05 in 24 hour HH:mm
                // form.
                if (activatedTime == null || activatedTime.length() <= 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Date date = new Date();
                    activatedTime = sdf.format(date);

                }

                // Dismissing first keeps only one status dialog on screen.
                if (selectBayDialog != null) {
                    selectBayDialog.dismiss();
                }

                // The dialog has no title bar and cannot be cancelled, so the Finish button is the
                // only way out of it.
                selectBayDialog = new Dialog(SelectBay.this);
                selectBayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                selectBayDialog.setContentView(R.layout.select_bay_dialog);
                selectBayDialog.setCancelable(false);

                // The shared adapter is attached to this new dialog's list view; earlier dialogs
                // used the same adapter.
                lvStatus = selectBayDialog.findViewById(R.id.lvStatus);
                lvStatus.setAdapter(selectBayStatusAdapter);

                // Rows are added in a fixed order: reader name, activation time, then balance when
                // known, for example "Bay activated 14:05" and "Balance 100" plus the currency
                // string.
                list.add(new SelectBayStatusItem(selectedReader.getName(), ""));

                list.add(new SelectBayStatusItem(getString(R.string.bayActivated), activatedTime));

                if (balanceAtStart != null && balanceAtStart.length() > 0) {
                    list.add(new SelectBayStatusItem(getString(R.string.select_bay_balance_at_start), balanceAtStart + " " + getString(R.string.currency)));
                }

                // The adapter gets the shared list instance, so later appends show after the next
                // notifyDataSetChanged.
                selectBayStatusAdapter.setItemList(list);
                selectBayStatusAdapter.notifyDataSetChanged();


                // The start dialog only offers Finish; Ok is hidden until an end time is known.
                Button okButton = selectBayDialog.findViewById(R.id.bOk);
                okButton.setVisibility(View.GONE);
                Button finishButton = selectBayDialog.findViewById(R.id.bFinish);

                // Finish closes the dialog, stops polling and sends the finish request, but only
                // when the reader has a non-empty finish id; otherwise the dialog just closes.
                finishButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectBayDialog != null) {
                            selectBayDialog.dismiss();
                        }
                        // Clearing keepAsking makes an already scheduled update ignore its result,
                        // since its handler checks the flag first.
                        keepAsking = false;
                        if (selectedReader.getFinishReader().length() > 0) {
                            new AsyncFinishReader().execute("https://" + siteUrl + "/api/mobile.php?resource=finishreader&finishreader=" + selectedReader.getFinishReader() + "&mobile=" + mobile + "&startreader=" + selectedReader.getReaderID() + "&json=true");
                        }
                    }
                });


                // Colour settings are read here each time, so changes to preferences apply to the
                // next dialog built.
                String appButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
                String appSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
                String appSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
                String appSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");
                String appTextColor = prefs.getString("AppTextColor", "");

                // The background must be a StateListDrawable whose first three children are
                // GradientDrawables in disabled, pressed, default order, or these casts throw
                // ClassCastException.
                StateListDrawable drawable1 = (StateListDrawable) okButton.getBackground();
                if (drawable1 != null) {
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable1.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();
                    // Children are taken by index from the drawable's constant state, which
                    // follows the order of the states in the button's drawable resource.
                    GradientDrawable disabledItem = (GradientDrawable) children[0];
                    GradientDrawable pressedItem = (GradientDrawable) children[1];
                    GradientDrawable defaultItem = (GradientDrawable) children[2];
                    if (appButtonDisabledColor.length() > 0) {
                        disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                    }
                    if (appSpecialButtonClickColor.length() > 0) {
                        pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                    }
                    if (appSpecialButtonColor.length() > 0) {
                        defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                    }
                    if (appSpecialButtonBorderColor.length() > 0) {
                        // The border colour is applied to all three states with a 1 pixel stroke,
                        // so a button keeps its outline when pressed or disabled.
                        disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    }
                }
                // The Finish button is styled by the same rules as Ok so both share the special
                // button colours.
                StateListDrawable drawable2 = (StateListDrawable) finishButton.getBackground();
                if (drawable2 != null) {
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable2.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();
                    GradientDrawable disabledItem = (GradientDrawable) children[0];
                    GradientDrawable pressedItem = (GradientDrawable) children[1];
                    GradientDrawable defaultItem = (GradientDrawable) children[2];
                    if (appButtonDisabledColor.length() > 0) {
                        disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                    }
                    if (appSpecialButtonClickColor.length() > 0) {
                        pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                    }
                    if (appSpecialButtonColor.length() > 0) {
                        defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                    }
                    if (appSpecialButtonBorderColor.length() > 0) {
                        disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    }
                }
                // Text colour is only set when configured; otherwise the layout's own text colour
                // remains.
                if ( appTextColor.length() > 0) {
                    okButton.setTextColor(Color.parseColor(appTextColor));
                    finishButton.setTextColor(Color.parseColor(appTextColor));
                }

                // Shown only after all styling, so the first frame already has the configured
                // colours.
                selectBayDialog.show();

                // Debug logs record both polling flags, which decide whether the next update is
                // scheduled.
                Log.d("keep asking", (keepAsking ? "yes" : "no"));
                Log.d("update select baydialog", (updateSelectBayDialog ? "yes" : "no"));

                //  Poll the bay status again after five minutes
                if (keepAsking &&  updateSelectBayDialog) {
                    // The Handler is created on the main thread here, so the runnable runs there
                    // and can execute a new AsyncTask; 5 * 60 * 1000 is 300000 milliseconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The update URL carries both reader ids and blocking=true; it is
                            // built when the runnable runs, using selectedReader at that moment.
                            new AsyncUpdateRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=updatebaystatus&mobile=" + mobile + "&startreader=" + selectedReader.getReaderID() + "&finishreader=" + selectedReader.getFinishReader() + "&blocking=true");
                        }
                    }, 5 * 60 * 1000);

                }
            } else {

                // Any start failure, server side or synthesized for a missing response, ends with
                // a non-cancelable alert whose Ok leads to MainActivity.
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(SelectBay.this, MainActivity.class);
                        startActivity(intent);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }


    }

    /**
     * Sends the finish request, maps short text replies to JSON, then either shows an alert or
     * rebuilds the status dialog with end time, price and balance or with elapsed minutes.
     */
    private class AsyncFinishReader extends AsyncTask<String, Void, JSONObject> {
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        /**
         * Progress dialog shown for the whole finish request and dismissed first thing in
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SelectBay.this)
                    .setTitle(getString(R.string.select_bay_finishing))
                    .setView(R.layout.selnevo_progress_dialog);

            selnevoProgressDialog = dialogBuilder.create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jObj = null;

            if (params[0] == null || params[0].length() < 1) {
                return null;
            }

            try {

                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {

                    String result = new InputStreamToString().convertStreamToString(in);
                    in.close();
                    if (result == null) {
                        return null;
                    }
                    // Checks run in order, so a body containing both "OK" and "NoHall" is reported
                    // as finished.
                    if (result.contains("~")) {
                        //	Result contains ~. That means it's just a message to be shown in e.g. an Alert Dialog
                        //	In those cases we simply reformat it to fit the JSONObject class
                        if (result.contains("OK")) {
                            // The Message text comes from string resources and is pasted into the
                            // JSON unescaped, so a quote inside that string would make the parse
                            // below fail and yield null.
                            result = "{\"Title\":\"\",\"Message\":\"" + getString(R.string.select_bay_finished) + "\"}";
                        } else if (result.contains("NoHall")) {
                            result = "{\"Title\":\"\",\"Message\":\"" + getString(R.string.select_bay_already_finished) + "\"}";
                        } else if (result.contains("AVL_IngenKontaktMedCtrl") ||
                                    result.contains("AVL_NO_IP_ADDRESS")) {
                                // The two listed codes and any other text with "~" produce the
                                // same connection failed title and failing message.
                                result = "{\"Title\":\"" + getString(R.string.connectionFailed) + "\",\"Message\":\"" + getString(R.string.select_bay_failed_finishing) + "\"}";
                            } else {
                                result = "{\"Title\":\"" + getString(R.string.connectionFailed) + "\",\"Message\":\"" + getString(R.string.select_bay_failed_finishing) + "\"}";
                            }
                    }

                    // Every rewritten body contains both Title and Message, so onPostExecute
                    // always shows it through the alert path, including the finished case whose
                    // Title is empty.
                    try {
                        jObj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return jObj;
        }

        /**
         * Takes whichever fields the response has into the shared fields, then decides between an
         * alert and a rebuilt status dialog.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // Dismissed before any branch so the progress dialog never lingers.
            selnevoProgressDialog.dismiss();

            if (result == null) {       //	<-- Without a readable Api response the user is told the wash could not be finished
                try {
                    // The null fallback also carries Title and Message, so a failed request shows
                    // the alert and leaves the old status dialog closed.
                    result = new JSONObject().put("Title", getString(R.string.connectionFailed)).put("Message", getString(R.string.select_bay_failed_finishing));
                } catch (JSONException e) {
                    return;
                }
            }

            String title = "";
            String message = "";
            boolean error = false;
            try {

                // Each key is optional; missing keys keep values from earlier start, update or
                // finish responses.
                if (result.has("Start")) {
                    activatedTime = result.getString("Start");
                }
                if (result.has("End")) {
                    endedTime = result.getString("End");
                }
                if (result.has("PassedMinutes")) {
                    passedMinutes = result.getString("PassedMinutes");
                }
                if (result.has("Price")) {
                    price = result.getString("Price");
                }
                if (result.has("NewBalance")) {
                    newBalance = result.getString("NewBalance");
                }
                // Having both Title and Message is what marks a message reply; a reply with only
                // one of them falls through to the status dialog.
                if (result.has("Title") && result.has("Message")) {
                    error = true;
                    title = result.getString("Title");
                    message = result.getString("Message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The alert's Ok does nothing further; the status dialog was closed by the Finish
            // button and is not rebuilt on this path.
            if (error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectBay.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                return;
            }
            // Dismiss then recreate, the same single dialog rule as in the start handler.
            if (selectBayDialog != null) {
                selectBayDialog.dismiss();
            }

            selectBayDialog = new Dialog(SelectBay.this);
            selectBayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectBayDialog.setContentView(R.layout.select_bay_dialog);
            selectBayDialog.setCancelable(false);

            // The title shows today's local date, for example the wash label followed by
            // 2024-03-01 in yyyy-MM-dd form.
            TextView tvTitle = selectBayDialog.findViewById(R.id.tvTitle);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String strDate = sdf.format(date);
            tvTitle.setText(getString(R.string.select_bay_wash) + " " + strDate);

            lvStatus = selectBayDialog.findViewById(R.id.lvStatus);
            lvStatus.setAdapter(selectBayStatusAdapter);

            Button okButton = selectBayDialog.findViewById(R.id.bOk);

            // A known end time adds end, consumed and new balance rows; otherwise only a status
            // row with elapsed minutes is added, and nothing if neither is known.
            if (endedTime != null && endedTime.length() > 0) {
                list.add(new SelectBayStatusItem(getString(R.string.washEnded), endedTime));

                if (price != null && price.length() > 0) {
                    list.add(new SelectBayStatusItem(getString(R.string.consumed), price + " " + getString(R.string.currency)));
                }
                if (newBalance != null && newBalance.length() > 0) {
                    list.add(new SelectBayStatusItem(getString(R.string.newBalance), newBalance + " " + getString(R.string.currency)));
                }
            } else if (passedMinutes != null && passedMinutes.length() > 0) {
                // The status row is stamped with the local time of this response, not a server
                // time, reusing the date taken for the title.
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                String time = sdf2.format(date);
                // The value "1" takes the singular minute string, for example "Status: 1" plus
                // minute, while "12" takes minutes; the comparison is textual.
                if (passedMinutes.equalsIgnoreCase("1")) {
                    list.add(new SelectBayStatusItem("Status: " + passedMinutes + " " + getString(R.string.minute), time));
                } else {
                    list.add(new SelectBayStatusItem("Status: " + passedMinutes + " " + getString(R.string.minutes), time));
                }
            }


            // Rows are appended to the shared list, so the dialog also shows the reader,
            // activation and earlier status rows.
            selectBayStatusAdapter.setItemList(list);
            selectBayStatusAdapter.notifyDataSetChanged();

            Button finishButton = selectBayDialog.findViewById(R.id.bFinish);
            // An end time ends the flow: Finish is hidden, polling stops, and Ok returns to
            // MainActivity.
            if (endedTime != null && endedTime.length() > 0) {
                finishButton.setVisibility(View.GONE);
                keepAsking = false;

                // Ok dismisses the dialog before starting MainActivity so no dialog outlives the
                // screen change.
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectBayDialog != null) {
                            selectBayDialog.dismiss();
                        }
                        Intent intent = new Intent(SelectBay.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                // No end time yet: Ok is hidden, polling is re-enabled and Finish can be pressed
                // again, but this handler itself schedules no new poll.
                okButton.setVisibility(View.GONE);
                keepAsking = true;

                // Pressing Finish again sends a new finish request for the same reader, again only
                // when its finish id is non-empty.
                finishButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectBayDialog != null) {
                            selectBayDialog.dismiss();
                        }
                        if (selectedReader.getFinishReader().length() > 0) {
                            new AsyncFinishReader().execute("https://" + siteUrl + "/api/mobile.php?resource=finishreader&finishreader=" + selectedReader.getFinishReader() + "&mobile=" + mobile + "&startreader=" + selectedReader.getReaderID() + "&json=true");
                        }
                    }
                });
            }

            // Same colour and state child index rules as in the start dialog, applied to this new
            // dialog's buttons.
            String appButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
            String appSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
            String appSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
            String appSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");
            String appTextColor = prefs.getString("AppTextColor", "");


            // Ok is styled even when hidden, so the cast and child index rules must hold for both
            // buttons in every case.
            StateListDrawable drawable1 = (StateListDrawable) okButton.getBackground();
            if (drawable1 != null) {
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable1.getConstantState();
                Drawable[] children = drawableContainerState.getChildren();
                GradientDrawable disabledItem = (GradientDrawable) children[0];
                GradientDrawable pressedItem = (GradientDrawable) children[1];
                GradientDrawable defaultItem = (GradientDrawable) children[2];
                if (appButtonDisabledColor.length() > 0) {
                    disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                }
                if (appSpecialButtonClickColor.length() > 0) {
                    pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                }
                if (appSpecialButtonColor.length() > 0) {
                    defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                }
                if (appSpecialButtonBorderColor.length() > 0) {
                    disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                }
            }
            StateListDrawable drawable2 = (StateListDrawable) finishButton.getBackground();
            if (drawable2 != null) {
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable2.getConstantState();
                Drawable[] children = drawableContainerState.getChildren();
                GradientDrawable disabledItem = (GradientDrawable) children[0];
                GradientDrawable pressedItem = (GradientDrawable) children[1];
                GradientDrawable defaultItem = (GradientDrawable) children[2];
                if (appButtonDisabledColor.length() > 0) {
                    disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                }
                if (appSpecialButtonClickColor.length() > 0) {
                    pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                }
                if (appSpecialButtonColor.length() > 0) {
                    defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                }
                if (appSpecialButtonBorderColor.length() > 0) {
                    disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                }
            }
            if ( appTextColor.length() > 0) {
                okButton.setTextColor(Color.parseColor(appTextColor));
                finishButton.setTextColor(Color.parseColor(appTextColor));
            }
            // Shown last, after rows and styling are in place.
            selectBayDialog.show();
        }
    }

    /**
     * Poll handler for a running reader: merges the status response into the shared fields,
     * rebuilds the dialog with a new elapsed minutes row and schedules itself again while polling
     * stays enabled.
     */
    private class AsyncUpdateRequest extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jObj = null;

            if (params[0] == null || params[0].length() < 1) {
                return null;
            }

            try {
                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    String result = new InputStreamToString().convertStreamToString(in);
                    in.close();
                    if (result == null) {
                        return null;
                    }
                    try {
                        jObj = new JSONObject(result);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // A failed poll ends the chain because the next one is only scheduled further down.
            if (result == null) {       //	<-- We only continue if there is a successful Api response...
                return;                 //		...otherwise end execution
            }

            // keepAsking false, for example after Finish in the start dialog, makes this response
            // be ignored entirely.
            if (keepAsking) {

                // Optional keys update the shared fields; an exception skips the remaining keys
                // but the dialog is still rebuilt.
                try {
                    if (result.has("Start")) {
                        activatedTime = result.getString("Start");
                    }
                    if (result.has("End")) {
                        endedTime = result.getString("End");
                    }
                    if (result.has("PassedMinutes")) {
                        passedMinutes = result.getString("PassedMinutes");
                    }
                    if (result.has("Price")) {
                        price = result.getString("Price");
                    }
                    if (result.has("NewBalance")) {
                        newBalance = result.getString("NewBalance");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The previous status dialog is always closed before the new one is built.
                if (selectBayDialog != null) {
                    selectBayDialog.dismiss();
                }

                // Built from scratch each poll, with the same non-cancelable, title-less layout as
                // the other handlers.
                selectBayDialog = new Dialog(SelectBay.this);
                selectBayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                selectBayDialog.setContentView(R.layout.select_bay_dialog);
                selectBayDialog.setCancelable(false);

                // Title date uses the local clock in yyyy-MM-dd form, as in the finish handler.
                TextView tvTitle = selectBayDialog.findViewById(R.id.tvTitle);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String strDate = sdf.format(date);
                tvTitle.setText(getString(R.string.select_bay_wash) + " " + strDate);

                lvStatus = selectBayDialog.findViewById(R.id.lvStatus);
                lvStatus.setAdapter(selectBayStatusAdapter);

                Button okButton = selectBayDialog.findViewById(R.id.bOk);

                // An end time from the server closes everything, stops polling and returns to
                // MainActivity without adding rows or showing a dialog.
                if (endedTime != null && endedTime.length() > 0) {
                    if (selectBayDialog != null) {
                        selectBayDialog.dismiss();
                    }
                    keepAsking = false;
                    Intent intent = new Intent(SelectBay.this, MainActivity.class);
                    startActivity(intent);
                    return;
                } else if (passedMinutes != null && passedMinutes.length() > 0) {
                    // Elapsed minutes become a new row stamped with the local HH:mm time, so each
                    // poll adds one row, for example rows for 5 and then 10 minutes after two
                    // polls.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                    String time = sdf2.format(date);
                    if (passedMinutes.equalsIgnoreCase("1")) {
                        list.add(new SelectBayStatusItem("Status: " + passedMinutes + " " + getString(R.string.minute), time));
                    } else {
                        list.add(new SelectBayStatusItem("Status: " + passedMinutes + " " + getString(R.string.minutes), time));
                    }
                }
                // The adapter keeps the shared list, so older status rows remain above the new
                // one.
                selectBayStatusAdapter.setItemList(list);
                selectBayStatusAdapter.notifyDataSetChanged();

                Button finishButton = selectBayDialog.findViewById(R.id.bFinish);
                if (endedTime != null && endedTime.length() > 0) {
                    if (selectBayDialog != null) {
                        selectBayDialog.dismiss();
                    }
                    keepAsking = false;
                    Intent intent = new Intent(SelectBay.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    // While the reader runs only Finish is offered and keepAsking is set true
                    // again for the next poll check.
                    okButton.setVisibility(View.GONE);
                    keepAsking = true;

                    // Finish here re-reads the site from preferences with the resource fallback,
                    // the same rule onCreate uses, before sending the finish request.
                    finishButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (selectBayDialog != null) {
                                selectBayDialog.dismiss();
                            }
                            if (selectedReader.getFinishReader().length() > 0) {
                                String siteUrl = prefs.getString("site", "");
                                if (siteUrl.length() <= 0) {

                                    siteUrl = getResources().getString(R.string.siteUrl);
                                }
                                new AsyncFinishReader().execute("https://" + siteUrl + "/api/mobile.php?resource=finishreader&finishreader=" + selectedReader.getFinishReader() + "&mobile=" + mobile + "&startreader=" + selectedReader.getReaderID() + "&json=true");
                            }
                        }
                    });


                    Log.d("keep asking", (keepAsking ? "yes" : "no"));
                    Log.d("update select baydialog", (updateSelectBayDialog ? "yes" : "no"));

                    //  Poll the bay status again after five minutes
                    if (keepAsking &&  updateSelectBayDialog) {
                        // Schedules the next poll 300000 milliseconds later; the chain continues
                        // until a null response, an end time, keepAsking false or
                        // updateSelectBayDialog false.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The site is re-read at run time, so a preference change between
                                // polls affects the next request.
                                String siteUrl = prefs.getString("site", "");
                                if (siteUrl.length() <= 0) {
                                    siteUrl = getResources().getString(R.string.siteUrl);
                                }
                                new AsyncUpdateRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=updatebaystatus&mobile=" + mobile + "&startreader=" + selectedReader.getReaderID() + "&finishreader=" + selectedReader.getFinishReader() + "&blocking=true");
                            }
                        }, 5 * 60 * 1000);
                    }
                }
                // Colour rules are the same as in the other handlers; the casts require both
                // buttons to use the three state drawable.
                String appButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
                String appSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
                String appSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
                String appSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");
                String appTextColor = prefs.getString("AppTextColor", "");

                StateListDrawable drawable1 = (StateListDrawable) okButton.getBackground();
                if (drawable1 != null) {
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable1.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();
                    GradientDrawable disabledItem = (GradientDrawable) children[0];
                    GradientDrawable pressedItem = (GradientDrawable) children[1];
                    GradientDrawable defaultItem = (GradientDrawable) children[2];
                    if (appButtonDisabledColor.length() > 0) {
                        disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                    }
                    if (appSpecialButtonClickColor.length() > 0) {
                        pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                    }
                    if (appSpecialButtonColor.length() > 0) {
                        defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                    }
                    if (appSpecialButtonBorderColor.length() > 0) {
                        disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    }
                }
                StateListDrawable drawable2 = (StateListDrawable) finishButton.getBackground();
                if (drawable2 != null) {
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) drawable2.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();
                    GradientDrawable disabledItem = (GradientDrawable) children[0];
                    GradientDrawable pressedItem = (GradientDrawable) children[1];
                    GradientDrawable defaultItem = (GradientDrawable) children[2];
                    if (appButtonDisabledColor.length() > 0) {
                        disabledItem.setColor(Color.parseColor(appButtonDisabledColor));
                    }
                    if (appSpecialButtonClickColor.length() > 0) {
                        pressedItem.setColor(Color.parseColor(appSpecialButtonClickColor));
                    }
                    if (appSpecialButtonColor.length() > 0) {
                        defaultItem.setColor(Color.parseColor(appSpecialButtonColor));
                    }
                    if (appSpecialButtonBorderColor.length() > 0) {
                        disabledItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        pressedItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                        defaultItem.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
                    }
                }
                // Text colour applies to both buttons even though Ok is hidden while polling.
                if ( appTextColor.length() > 0) {
                    okButton.setTextColor(Color.parseColor(appTextColor));
                    finishButton.setTextColor(Color.parseColor(appTextColor));
                }
                // The rebuilt dialog is shown only when no end time ended the flow above.
                selectBayDialog.show();
            }
        }
    }
}
