/*
 * Checks the status of a recent mobile payment with the server, then shows the outcome before
 * sending the user to MainActivity. onCreate themes the action bar and continues only if a phone
 * number is stored and the saved TicketOrderID was stamped within the last five minutes. With a
 * connection, it shows a blocking progress dialog and, five seconds later, starts AsyncJsonRequest
 * against the checkmobilepayment endpoint. While the response reports UncertainStatus 1,
 * onPostExecute schedules another request five seconds later, up to maxTries times, counted in
 * tries. After the last response, it dismisses the progress dialog and shows a message whose Ok
 * button starts MainActivity.
 */
package com.selnevo.solaflex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt extends AppCompatActivity {
    private SharedPreferences prefs;
    private String filename = null;
    /**
     * Stored phone number. When it is empty, the check is skipped and MainActivity is started at
     * once.
     */
    private String phoneNumber = null;
    /**
     * Progress dialog created in onCreate and kept open across all retries. onPostExecute
     * dismisses it only on a response that doesn't schedule another retry.
     */
    private AlertDialog selnevoProgressDialog;
    /**
     * Set only when the stored order ID is non-empty and recent. Otherwise it stays null, which
     * makes onCreate skip polling.
     */
    private String ticketOrderID;
    /**
     * Number of retries already scheduled. It is reset to 0 in onResume and compared against
     * maxTries in onPostExecute.
     */
    private int tries;
    /**
     * With a cap of 4, the server is asked at most 5 times: once 5 seconds after the dialog
     * appears, then up to 4 more times, each 5 seconds after the previous uncertain reply.
     */
    private int maxTries = 4;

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

        // Inflate the layout for this activity
        setContentView(R.layout.start_menu_list);

        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar bar = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");

        if (bar != null) {
            if (AppTopBarColor.length() > 0)
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            if (AppTextColor.length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // here goes the code which should be executed on Android 7
                    bar.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineStart) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    // code for other android versions
                    bar.setTitle(Html.fromHtml("<font color=" + AppTextColor + ">" + getString(R.string.tvAppHeadlineStart) + "</font>"));
                }
            } else bar.setTitle(getString(R.string.tvAppHeadlineStart));
        } else setTitle(getString(R.string.tvAppHeadlineStart));

        phoneNumber = prefs.getString("number", "");

        String TicketOrderIDS = prefs.getString("TicketOrderID", "");
        // The default "0" lets Long.parseLong succeed when no date is stored. A timestamp of 0
        // lies outside the five-minute window, so no ID is taken.
        String TicketOrderIDDateS = prefs.getString("TicketOrderIDDate", "0");


        // The order ID counts only if its stored millisecond timestamp is within 5 * 60 * 1000 =
        // 300000 ms of now. For example, an ID stamped at t and checked at t + 240000 is used,
        // while at t + 360000 it is ignored.
        if (TicketOrderIDS.length() > 0 && TicketOrderIDDateS.length() > 0 && Long.parseLong(TicketOrderIDDateS) >= (Calendar.getInstance().getTimeInMillis() - 5 * 60 * 1000)) ticketOrderID = TicketOrderIDS;

        // Both a phone number and a fresh order ID are required. Without either, the else branch
        // starts MainActivity immediately.
        if (phoneNumber.length() > 0 && ticketOrderID != null && ticketOrderID.length() > 0) {
            TestInternetConnection checkInternet = new TestInternetConnection();
            if (checkInternet.isConnected(this)) {
                selnevoProgressDialog = new AlertDialog.Builder(Receipt.this)
                        .setTitle(getString(R.string.receipt_checking_payment))
                        .setView(R.layout.selnevo_progress_dialog)
                        .create();

                selnevoProgressDialog.setCancelable(false);
                selnevoProgressDialog.show();

                // The Handler is created on the main thread and runs the posted runnable there, so
                // the AsyncTask is executed from the UI thread as AsyncTask requires.
                Handler handler = new Handler();

                // The first status query is sent 5 seconds after the progress dialog appears, and
                // each retry in onPostExecute uses the same delay.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        String SiteIP = prefs.getString("site", "");

                        if (SiteIP.length() <= 0) SiteIP = getResources().getString(R.string.siteUrl);

                        // Uri.encode escapes the phone number so characters such as + keep their
                        // meaning in the query. ticketOrderID is appended as stored.
                        new AsyncJsonRequest().execute("https://" + SiteIP + "/api/mobile.php?resource=checkmobilepayment&mobile=" + Uri.encode(phoneNumber) + "&paymentoption=Swish&dynamic=true&ticketorderid=" + ticketOrderID);
                    }
                }, 5 * 1000);
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.internetAccessRequiredForTask));
                builder.setMessage(getString(R.string.closingApplication));
                // Because the dialog can't be cancelled, its Ok button, which starts MainActivity,
                // is the only way out.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Receipt.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            Intent intent;
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume runs after onCreate and again each time the activity returns to the foreground.
        // The counter is therefore 0 before the first delayed request and starts over on every
        // resume.
        tries = 0;
    }

    /**
     * Runs one status query: doInBackground downloads and parses the response, and onPostExecute
     * either retries or shows the outcome. A new instance is created for each attempt because an
     * AsyncTask can be executed only once.
     */
    private class AsyncJsonRequest extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jObj = null;

            if (strings[0] != null && strings[0].length() >= 1) {
                try {
                    URL url = new URL(strings[0]);
                    URLConnection connection = url.openConnection();

                    // Download Response
                    InputStream in = new BufferedInputStream(connection.getInputStream());

                    // Convert Response to String
                    String json;
                    try {
                        InputStreamToString s = new InputStreamToString();
                        json = s.convertStreamToString(in);
                        in.close();

                        if (json == null) return null;

                        // try json parse and return result
                        try {
                            jObj = new JSONObject(json);
                        } catch (JSONException e) {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());
                            Intent intent = new Intent(Receipt.this, MainActivity.class);
                            startActivity(intent);
                        }

                        return jObj;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Receipt.this, MainActivity.class);
                        startActivity(intent);
                        return null;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Receipt.this, MainActivity.class);
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Receipt.this, MainActivity.class);
                    startActivity(intent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Every field starts as null or 0, so a key missing from the response leaves its field
            // unset, and an uncertainStatus of 0 counts as settled.
            String newBalance = null;
            String amount = null;
            String supplier = null;
            String title = null;
            String message = null;
            String error = null;
            int uncertainStatus = 0;

            if (jsonObject != null) {
                try {
                    // has() guards each optional key. getInt throws JSONException if
                    // UncertainStatus isn't numeric, which starts MainActivity and then continues
                    // below with the fields read before the exception.
                    error = jsonObject.has("error") ? jsonObject.getString("error") : null;
                    supplier = jsonObject.has("Supplier") ? jsonObject.getString("Supplier") : null;
                    newBalance = jsonObject.has("NewTotal") ? jsonObject.getString("NewTotal") : null;
                    amount = jsonObject.has("Amount") ? jsonObject.getString("Amount") : null;
                    title = jsonObject.has("Title") ? jsonObject.getString("Title") : null;
                    message = jsonObject.has("Message") ? jsonObject.getString("Message") : null;
                    uncertainStatus = jsonObject.has("UncertainStatus") ? jsonObject.getInt("UncertainStatus") : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Receipt.this, MainActivity.class);
                    startActivity(intent);
                }

                // Retries while the server reports an uncertain outcome and fewer than maxTries
                // retries have run. For example, with tries at 3 one more retry is sent and tries
                // becomes 4, and the next uncertain reply falls through to show the result as it
                // stands.
                if(uncertainStatus == 1 && tries < maxTries) {
                    tries ++;
                    // Posted from onPostExecute on the UI thread, so the new task is also executed
                    // on the main thread, 5 seconds later.
                    Handler secondHandler = new Handler();
                    secondHandler.postDelayed(new Runnable() {
                        public void run() {
                            String SiteIP = prefs.getString("site", "");

                            if (SiteIP.length() <= 0) SiteIP = getResources().getString(R.string.siteUrl);

                            new AsyncJsonRequest().execute("https://" + SiteIP + "/api/mobile.php?resource=checkmobilepayment&mobile=" + Uri.encode(phoneNumber) + "&paymentoption=Swish&dynamic=true&ticketorderid=" + ticketOrderID);
                        }
                    }, 5 * 1000);
                }
                else {
                    // The dialog is dismissed here and not on a retry, so it stays visible through
                    // the whole polling sequence.
                    selnevoProgressDialog.dismiss();

                    // A Title and Message sent by the server take precedence over the balance
                    // summary built below.
                    if(title != null && title.length()>0 && message != null && message.length()>0) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Receipt.this);
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else if(supplier != null && supplier.length()>0 && newBalance != null && newBalance.length()>0 && amount != null && amount.length()>0) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Receipt.this);

                        // NewTotal and Amount are compared as text. With Amount 100 and NewTotal
                        // 250, the message names the amount added and the new total. With both
                        // 100, it uses balanceIncreasePart4 and states only the amount. "100" and
                        // "100.00" count as different.
                        if (!newBalance.equals(amount))
                            builder.setMessage(getString(R.string.balanceIncreasePart1) + " " + supplier + " " + getString(R.string.balanceIncreasePart2) + " " + amount + " " + getString(R.string.currency) + getString(R.string.balanceIncreasePart3) + " " + newBalance + " " + getString(R.string.currency) + ".");
                        else
                            builder.setMessage(getString(R.string.balanceIncreasePart1) + " " + supplier + " " + getString(R.string.balanceIncreasePart4) + " " + amount + " " + getString(R.string.currency) + ".");

                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else if(title != null && title.length()>0 && message != null && message.length()>0) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Receipt.this);
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Fallback when no title-and-message pair or complete balance data
                        // arrived. It shows unsuccessfulPurchase with the server's error text,
                        // which is null if the response had no error key.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Receipt.this);
                        builder.setTitle(getString(R.string.unsuccessfulPurchase));
                        builder.setMessage(error);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Receipt.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }
}
