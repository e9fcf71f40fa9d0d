/*
 * Shows a list of selectable entries fetched from the server and sends the chosen one back as an
 * update. Each onResume reads the shared preferences file, styles the action bar from stored
 * colors, builds a fresh adapter and, when online, starts AsyncOptionsRequest. That task downloads
 * a tilde-separated reply and parses it into Product objects in the background. Its onPostExecute
 * fills the adapter and installs a click listener. A click starts AsyncDefaultEventRequest when a
 * mobile number is stored, or offers login pages otherwise; every error path and a successful
 * update end by starting MainActivity.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.ProductsListAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Product;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DefaultEvent extends AppCompatActivity {
    private SharedPreferences prefs;
    private String siteUrl;
    /**
     * Filled from the fourth field of a products reply and passed to every Product built from it;
     * washprograms entries get an empty string instead.
     */
    private String design;
    private String filename = "";
    private ProductsListAdapter adpt;
    private ListView lvProducts;
    /**
     * Stays empty until onResume reads the "number" preference; an empty value makes item clicks
     * show the login dialog instead of sending an update.
     */
    private String mobileNr = "";
    private String bedId = "";

    /**
     * Back opens MainActivity instead of the default behavior; super is not called, so the back
     * press itself does not finish this screen.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }

    /**
     * Only the layout and background are set here; the list, title and network request are rebuilt
     * in onResume, so they refresh each time the screen returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.products);
        RelativeLayout rl = findViewById(R.id.RelativeLayoutProducts);
        rl.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must run before any preference read below; MainActivity opens the same file name, so the
        // colors and the "number" value it saves are read here.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        mobileNr= prefs.getString("number", "");

        // change frontend colors of the app
        String appTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar actionbar = getSupportActionBar();
        // change text color of actionbar
        String appTextColor = prefs.getString("AppTextColor", "");

        if (actionbar != null) {
            // An empty stored color leaves the theme's default bar; a stored value goes straight
            // to Color.parseColor, which accepts forms such as "#RRGGBB".
            if (appTopBarColor.length() > 0) {
                actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }
            if (appTextColor.length() > 0) {
                // change text style to set text color for the actionbar to customizable appTextColor
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // The title is wrapped in an HTML font tag so the stored text color applies;
                    // from API 24 (N) the flagged fromHtml overload is used, and older versions
                    // use the single-argument one.
                    actionbar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + getString(R.string.tvAppHeadlineProducts) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    actionbar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + getString(R.string.tvAppHeadlineProducts) + "</font>"));
                }
            } else {
                actionbar.setTitle(getString(R.string.tvAppHeadlineProducts));
            }
        } else {
            // Without an action bar the plain activity title is set and the stored colors are not
            // applied.
            setTitle(getString(R.string.tvAppHeadlineProducts));
        }

        // A new empty adapter replaces any list from an earlier resume; it is filled only when
        // AsyncOptionsRequest delivers a non-null result.
        adpt = new ProductsListAdapter(new ArrayList<Product>(), this);
        lvProducts = findViewById(R.id.lvReaders);
        lvProducts.setAdapter(adpt);

        Bundle bundle = getIntent().getExtras();

        String url = "";

        if ( (siteUrl = prefs.getString("site", "")).length() <= 0)
            siteUrl = getResources().getString(R.string.siteUrl);

        // Any extras bundle selects resource=products for its "ID" value, which is empty if
        // missing; with no extras, resource=washprograms is requested. Both URLs carry the mobile
        // number, which may be empty.
        if ( bundle != null) {
            bedId = bundle.getString("ID", "");
            url = "https://" + siteUrl + "/api/solapp.php?resource=products&id=" + bedId + "&mobile=" + mobileNr;
        } else {
            url =  "https://" + siteUrl + "/api/solapp.php?resource=washprograms&mobile=" + mobileNr;
        }



        TestInternetConnection tic = new TestInternetConnection();
        // The request starts only when the connectivity check passes; otherwise a non-cancelable
        // dialog sends the user to MainActivity.
        if (tic.isConnected(this)) {
            new AsyncOptionsRequest().execute(url);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(getString(R.string.internetAccessRequiredForTask));
            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.returningStart))
                    .setCancelable(false)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

    }


    /**
     * Sends the update request for a chosen entry and routes the user based on the reply.
     */
    private class AsyncDefaultEventRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if ( result != null) {
                // The reply is split on "~" and compared as received, ignoring case but with no
                // trimming or decoding. "updateevent~OK" returns to MainActivity, and
                // "updateevent~failed" shows the failure dialog.
                String[]responseArr= result.split("~");
                // With two or more fields whose first two match neither pair, no branch runs: no
                // dialog appears and the list stays on screen.
                if (responseArr.length>=2) {
                                // if event was updated return
                    if (responseArr[0].equalsIgnoreCase("updateevent") && responseArr[1].equalsIgnoreCase("OK")) {
                        Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                        startActivity(intent);

                    } else if (responseArr[0].equalsIgnoreCase("updateevent") && responseArr[1].equalsIgnoreCase("failed")) {
                                    // if event failed to be requested
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DefaultEvent.this);
                        alertDialogBuilder.setTitle(getString(R.string.technicalDifficulties));
                        alertDialogBuilder
                                .setMessage(getString(R.string.updateEventFailed))
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        // create alert dialog and show it
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                                // if display reply is not right
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DefaultEvent.this);
                    // Fewer than two fields, for example a reply with no "~" at all, gets the same
                    // failure message as an explicit "failed".
                    alertDialogBuilder.setTitle(getString(R.string.technicalDifficulties));
                    alertDialogBuilder
                            .setMessage(getString(R.string.updateEventFailed))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                    // create alert dialog and show it
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                                // if no response
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DefaultEvent.this);
                // A null result means doInBackground could not build the URL, connect, or read the
                // stream.
                alertDialogBuilder.setTitle(getString(R.string.technicalDifficulties));
                alertDialogBuilder
                        .setMessage(getString(R.string.noResponse))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                // create alert dialog and show it
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... urls) {
            // Only urls[0] is used. The raw body comes back as one string, or null when the URL is
            // empty or malformed, the connection or stream fails, or the conversion throws or
            // yields null.
            String result = null;
            if(urls[0]!=null && urls[0].length() >= 1){
                URL url = null;
                try {
                    url = new URL(urls[0]);


                    /* Open a connection to that URL. */
                    URLConnection ucon = null;
                    try {
                        ucon = url.openConnection();


                        /*
                         * Define InputStreams to read from the URLConnection.
                         */

                        InputStream is = new BufferedInputStream(ucon.getInputStream());

                        InputStreamToString its = new InputStreamToString();
                        try {
                            result = its.convertStreamToString(is);
                            is.close();
                            if(result == null){
                                return null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();

                }
            }
            return result;
        }
    }

    /**
     * Downloads and parses the list shown on this screen, then wires clicks on its rows.
     */
    private class AsyncOptionsRequest extends AsyncTask<String, Void, List<Product>> {
        @Override
        protected void onPostExecute(final List<Product> result) {
            super.onPostExecute(result);

            if (result != null) {
                // A non-null list, even an empty one, replaces the adapter contents; the click
                // listener captures this same list, so a row position maps directly to its entry.
                adpt.setItemList(result);
                adpt.notifyDataSetChanged();

                lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product selectedProduct = result.get(position);

                        // A stored mobile number is required to send an update; the clicked
                        // Product's event id is appended to the mobile.php updateevent URL.
                        if ( mobileNr.length() > 0) {
                            // request the event update for the selected product
                            String urlParam = "https://" + siteUrl + "/api/mobile.php?resource=updateevent&mobile=" + mobileNr + "&event=" + selectedProduct.getEventID();
                            new AsyncDefaultEventRequest().execute(urlParam);
                        }
                        else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DefaultEvent.this);
                            // Without a mobile number a three-button dialog is shown. Both the
                            // create-account and login buttons open DisplayUrl at the site plus
                            // the stored "LoginUrl" path, differing only in the title passed.
                            alertDialogBuilder.setTitle(getString(R.string.not_logged_in));
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.create_account), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            String loginUrl = prefs.getString("LoginUrl", "");
                                            Intent intent = new Intent(DefaultEvent.this, com.selnevo.solaflex.activities.DisplayUrl.class);
                                            intent.putExtra("url", "https://" + siteUrl + loginUrl);
                                            intent.putExtra("title", getString(R.string.create_account));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            String loginUrl = prefs.getString("LoginUrl", "");
                                            Intent intent = new Intent(DefaultEvent.this, com.selnevo.solaflex.activities.DisplayUrl.class);
                                            intent.putExtra("url", "https://" + siteUrl + loginUrl);
                                            intent.putExtra("title", getString(R.string.login));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        // Cancel only dismisses the dialog; the list stays usable.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            // create alert dialog and show it
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                });
            } else {
                // create alert dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DefaultEvent.this);
                // set title
                alertDialogBuilder.setTitle(getString(R.string.technicalDifficulties));
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.couldNotGetInformation))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Reached whenever doInBackground returns null; confirming goes back
                            // to MainActivity.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(DefaultEvent.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        }

        @Override
        protected List<Product> doInBackground(String... urls) {
            // Stays null on an empty or malformed URL, an IO failure, an unrecognized or non-OK
            // reply, or an OK reply with fewer than five fields; any exception while reading or
            // parsing also returns null.
            List<Product> result = null;
            if(urls[0]!=null && urls[0].length() >= 1) {
                URL url = null;
                try {
                    url = new URL(urls[0]);

                    /* Open a connection to that URL. */
                    URLConnection ucon = null;
                    try {
                        ucon = url.openConnection();

                        /*
                         * Define InputStreams to read from the URLConnection.
                         */
                        InputStream is = new BufferedInputStream(ucon.getInputStream());

                        InputStreamToString its = new InputStreamToString();
                        try {
                            String apiDataString = its.convertStreamToString(is);
                            is.close();

                            // received data is URL-encoded and has to be decoded
                            String[] dataArr = apiDataString.split("~");

                            // remove whitespaces and decode
                            for (int i = 0, arrLen = dataArr.length; i < arrLen; ++i) {
                                // Splitting happens before decoding, so an encoded "~" inside a
                                // field does not create an extra field.
                                dataArr[i] = dataArr[i].trim();
                                dataArr[i] = URLDecoder.decode(dataArr[i], "UTF-8");
                            }

                            // Both the resource name and "OK" are compared exactly and
                            // case-sensitively, unlike the update reply.
                            if (dataArr.length >= 2) {
                                // check if products were returned
                                if (dataArr[0].contentEquals("products") && dataArr[1].contentEquals("OK")) {//return each product data
                                    // return one or more products
                                    if (dataArr.length >= 5) {
                                        // With at least five fields a list is created even if no
                                        // full record follows: for a products reply of length 5, i
                                        // starts at 4 and 4+3 < 5 fails, so an empty list is
                                        // shown.
                                        result = new ArrayList<>();
                                        // Field 2 of a products reply is not read; field 3 is the
                                        // shared design, and records start at field 4.
                                        design = dataArr[3]; // will be the same for all products returned

                                        // Records are groups of four fields, and only complete
                                        // groups are read: with 10 fields, i=4 reads fields 4 to
                                        // 7, then i=8 stops because 11 is not below 10, so fields
                                        // 8 and 9 are ignored.
                                        for (int i = 4, arrLen = dataArr.length; i + 3 < arrLen; i += 4) {
                                            // A record holds an int, text, number, number, but the
                                            // constructor takes the text first, then the fourth
                                            // field, the third field, design and finally the int.
                                            Product program =  new Product(dataArr[i+1], Float.parseFloat(dataArr[i+3]), Float.parseFloat(dataArr[i+2]), design, Integer.parseInt(dataArr[i]));
                                            result.add(program);
                                        }
                                    }
                                } else if (dataArr[0].contentEquals("washprograms") && dataArr[1].contentEquals("OK")) {
                                    // return one or more products
                                    if (dataArr.length >= 5) {
                                        result = new ArrayList<>();

                                        // Washprograms records start right after "OK" at field 2
                                        // and carry no design: with 10 fields, i=2 and i=6 each
                                        // read a full record, giving two products.
                                        for (int i = 2, arrLen = dataArr.length; i + 3 < arrLen; i += 4) {
                                            Product program =  new Product(dataArr[i+1], Float.parseFloat(dataArr[i+3]), Float.parseFloat(dataArr[i+2]), "", Integer.parseInt(dataArr[i]));
                                            result.add(program);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any exception here, such as NumberFormatException from a malformed
                            // number, discards the whole reply instead of keeping the records
                            // parsed so far.
                            return null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
