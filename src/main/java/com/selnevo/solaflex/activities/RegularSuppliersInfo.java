/*
 * Fetches supplier names and information links from the server and lists them, opening the link of
 * a tapped row in DisplayUrl. onCreate styles the action bar from saved preferences. If connected,
 * it starts AsyncListViewLoader with a URL built from the stored site and number; without a
 * connection, a dialog finishes the activity. The loader returns the raw response text, and
 * onPostExecute splits its tilde-separated records into lStudio for the adapter and, at the same
 * index, into information for the links. The click listener depends on these two staying
 * index-aligned.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.StudioAdapter;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.Studio;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegularSuppliersInfo extends AppCompatActivity {

    private String filename=null;
    /**
     * Opened in onCreate from the file named packageName plus ".save"; it supplies AppTopBarColor,
     * AppTextColor, site and number, each defaulting to an empty string.
     */
    private SharedPreferences prefs;
    private ListView lvStudios;
    private StudioAdapter adpt;
    /**
     * Rows shown by the adapter; row i uses information[i] as its link.
     */
    private List<Studio> lStudio;

    /**
     * Link for each row, indexed like lStudio; an empty string means the row has no link.
     */
    private String[] information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_suppliers);

        filename = getString(R.string.packageName)+".save";
        prefs = this.getSharedPreferences(filename, MODE_PRIVATE);
        String sTopBarColor= prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String sTextColor= prefs.getString("AppTextColor", "");

        if (ab != null) {
            // An empty stored color keeps the default background; otherwise Color.parseColor reads
            // it.
            if (sTopBarColor.length()>0) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(sTopBarColor));
                ab.setBackgroundDrawable(colorDrawable);
            }
            // The font tag applies the stored text color to the title; API 24 and later use the
            // flags overload of Html.fromHtml.
            if (sTextColor.length()>0) {
                // use new html text with colorign
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Nougat
                    ab.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    ab.setTitle(Html.fromHtml("<font color=" + sTextColor + ">" + getString(R.string.tvAppHeadlineRegularSuppliers) + "</font>"));
                }
            }
            else {
                ab.setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
            }
        }
        else {
            // no action bar, use the window title
            setTitle(getString(R.string.tvAppHeadlineRegularSuppliers));
        }

        // Starts empty and is filled through setItemList after the download, so the list is blank
        // while the progress dialog shows.
        adpt = new StudioAdapter(new ArrayList<Studio>(), this);
        lvStudios=findViewById(R.id.lvReaders);
        lvStudios.setAdapter(adpt);

        lStudio=new ArrayList<>();

        // Twenty slots is only the starting size; parsing doubles the array when needed, so more
        // than twenty records fit.
        information=new String[20];

        // Without a connection no request is made; the non-cancelable dialog's only button
        // finishes the activity.
        if (new TestInternetConnection().isConnected(RegularSuppliersInfo.this)) {
            String sSite = prefs.getString("site", "");
            // An empty stored site falls back to the siteUrl resource; a missing number sends an
            // empty mobile parameter.
            if (sSite.length() <= 0) {
                sSite = getResources().getString(R.string.siteUrl);
            }
            new AsyncListViewLoader().execute("https://" + sSite + "/api/solapp.php?resource=suppliersinfo&solappen=true&mobile=" + prefs.getString("number", ""));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersInfo.this);
            builder.setTitle(getString(R.string.applicationRequiresInternet));
            builder.setMessage(getString(R.string.closingApplication));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RegularSuppliersInfo.this.finish();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        // Runs after either branch, so the background applies even behind the no-connection
        // dialog.
        RelativeLayout rl = findViewById(R.id.RelativeLayoutRegularSuppliers);
        rl.setBackgroundColor(ContextCompat.getColor(RegularSuppliersInfo.this, R.color.appBackgroundcolor));
    }

    /**
     * Back opens MainActivity with a new intent; neither super.onBackPressed nor finish is called
     * here.
     */
    public void onBackPressed() {
        Intent intent = new Intent(RegularSuppliersInfo.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Downloads the URL on a background thread and passes the response body unparsed, or null on
     * failure, to onPostExecute, where the tilde format is split.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RegularSuppliersInfo.this).setTitle(getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog);
            selnevoProgressDialog = builder.create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            InputStream is;
            String json = null;
            InputStreamToString isToString = new InputStreamToString();

            // Making HTTP request
            try {
                // A null or empty URL returns null before any connection is opened.
                if (args[0] == null) return null;
                if (args[0].length() < 1) return null;
                URL url = new URL(args[0]);
                URLConnection urlConnection = url.openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());
                String response;
                try {
                    // The stream is closed only when conversion succeeds; a read failure returns
                    // null before the close, and a malformed URL or I/O error is caught below.
                    response = isToString.convertStreamToString(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                if (response == null) return null;
                json = response;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // return the raw response
            return json;

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed first, whatever the result, because every branch below either fills the
            // list or opens another dialog.
            selnevoProgressDialog.dismiss();

            if (response != null) {
                // parse response data
                String[] callArray = response.split("~", -1);
                // Fewer than two fields, or a header other than suppliersinfo followed by OK,
                // shows the invalid-response dialog.
                if (callArray.length >= 2) {
                    if (callArray[0].equals("suppliersinfo") && callArray[1].equals("OK")) {
                        // iteratre over array
                        int iLoopCounter = 0;
                        // Records start at index 2 and take four fields each: one that is not
                        // read, the name, a primary link and a fallback link. Example:
                        // "suppliersinfo~OK~1~A~u~~2~B~~v" splits into 10 fields; records start at
                        // 2 and 6, giving A with link u and B with link v.
                        int iArrayId = 2;
                        // Exactly two fields means a valid header with no records, which shows the
                        // no-places dialog instead.
                        if (callArray.length > 2) {
                            while (1 == 1) {
                                // Stops when fewer than four fields remain, so a trailing partial
                                // record is ignored; in the example, iArrayId 10 gives 14 > 10 and
                                // ends the loop, which has no other exit.
                                if (iArrayId + 4 > callArray.length) break;

                                try {
                                    // The three read fields are URL-decoded, turning %XX escapes
                                    // into characters and + into spaces; UTF-8 is supported on
                                    // every Java platform, so the catch exists only for the
                                    // checked signature.
                                    callArray[iArrayId + 1] = URLDecoder.decode(callArray[iArrayId + 1], "UTF-8");
                                    callArray[iArrayId + 2] = URLDecoder.decode(callArray[iArrayId + 2], "UTF-8");
                                    callArray[iArrayId + 3] = URLDecoder.decode(callArray[iArrayId + 3], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // The name becomes a row before its link is stored, both at index
                                // iLoopCounter, which keeps the two arrays aligned.
                                lStudio.add(new Studio(callArray[iArrayId + 1]));

                                // grow the array when there are more entries than it holds
                                if (iLoopCounter >= information.length) {
                                    // Example: the 21st record has iLoopCounter 20, equal to the
                                    // length 20, so the array grows to 40 before the write.
                                    information = Arrays.copyOf(information, information.length * 2);
                                }

                                // The primary link is used when non-empty, otherwise the fallback;
                                // if both are empty the entry is "", which the click listener
                                // treats as missing information.
                                if (callArray[iArrayId + 2].length() > 0) {
                                    information[iLoopCounter] = callArray[iArrayId + 2];
                                } else {
                                    if (callArray[iArrayId + 3].length() > 0) {
                                        information[iLoopCounter] = callArray[iArrayId + 3];
                                    } else {
                                        information[iLoopCounter] = "";
                                    }
                                }

                                iArrayId += 4;
                                iLoopCounter++;
                            }
                        } else {
                            // Ok opens MainActivity without finishing this activity, as in every
                            // error dialog below.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersInfo.this);
                            builder.setTitle(getString(R.string.NoPlacesFound));
                            builder.setMessage(getString(R.string.NoPlaces));
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(RegularSuppliersInfo.this, MainActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersInfo.this);
                        builder.setTitle(getString(R.string.invalidResponse));
                        builder.setMessage(getString(R.string.returningStart));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent=new Intent(RegularSuppliersInfo.this,MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersInfo.this);
                    builder.setTitle(getString(R.string.invalidResponse));
                    builder.setMessage(getString(R.string.returningStart));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent=new Intent(RegularSuppliersInfo.this,MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

            } else {
                // A null response covers a null or empty URL, a malformed URL, an I/O error or a
                // failed read.
                final AlertDialog.Builder builder = new AlertDialog.Builder(RegularSuppliersInfo.this);
                builder.setTitle(getString(R.string.noResponse));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent=new Intent(RegularSuppliersInfo.this,MainActivity.class);
                                startActivity(intent);
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }

            // Runs after every branch, including the error dialogs, so the list shows whatever
            // records were parsed, or none when parsing never started.
            adpt.setItemList(lStudio);
            adpt.notifyDataSetChanged();

            lvStudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> list, final View view, int position, long id) {
                    // position indexes information and lStudio alike; a row with an empty link
                    // shows a short toast instead of opening DisplayUrl.
                    if (information[position].length() > 0) {
                        final Studio s = lStudio.get(position);
                        // DisplayUrl receives the row's name as title and the chosen link as url.
                        Intent intent = new Intent(RegularSuppliersInfo.this, DisplayUrl.class);
                        intent.putExtra("title", s.getStudioName());
                        intent.putExtra("url", information[position]);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RegularSuppliersInfo.this, getString(R.string.informationMissing), Toast.LENGTH_SHORT).show();

                    }
                }
            });

        }

    }

}
