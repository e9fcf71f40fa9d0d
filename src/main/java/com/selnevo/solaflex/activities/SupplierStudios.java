/*
 * Fetches a supplier's studios from the site's API, lists them, and opens AvailableBeds with the
 * reader group id of the studio the user taps. onCreate colours the action bar from stored
 * preferences, builds the request URL and starts AsyncListViewLoader. When offline, it shows a
 * dialog that closes the activity. The loader shows a progress dialog and downloads the reply text
 * off the UI thread. It then parses the tilde-separated reply into two parallel structures:
 * lStudio for display and readergroups for ids. Their indices must stay aligned with list
 * positions for clicks to pick the right id.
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
import java.util.List;

public class SupplierStudios extends AppCompatActivity {
    private ListView lvStudios;
    private StudioAdapter adpt;
    /**
     * Studios parsed from the reply and handed to the adapter; entry n belongs with
     * readergroups[n].
     */
    private List<Studio> lStudio;
    /**
     * Reader group ids indexed by list position. onPostExecute replaces this array with one sized
     * from the reply; the 20-slot array from onCreate only serves until then.
     */
    private int [] readergroups;
    private SharedPreferences prefs;
    private String filename = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_studios);
        // Preferences file name is the package name string plus .save; TermsAndConditions opens
        // the same file and reads the same keys.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        // Both colour settings default to an empty string, which the length checks below treat as
        // not set, so the default theme stays.
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");

        if (ab != null) {
            if(AppTopBarColor.length() > 0) {
                // Color.parseColor accepts forms such as #RRGGBB or a colour name; a stored value
                // it cannot parse throws IllegalArgumentException out of onCreate.
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            }
            if(AppTextColor.length() > 0) {
                // Wrapping the title in a font tag lets Html.fromHtml return a coloured Spanned,
                // e.g. AppTextColor #FFFFFF gives <font color=#FFFFFF>title</font>.
                String titleHtml = "<font color=" + AppTextColor + ">"+getString(R.string.tvAppHeadlineSupplierStudios)+"</font>";
                // The two-argument fromHtml exists only from API 24; older devices use the
                // deprecated one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ab.setTitle(Html.fromHtml(titleHtml, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ab.setTitle(Html.fromHtml(titleHtml));
                }
            } else {
                ab.setTitle(getString(R.string.tvAppHeadlineSupplierStudios));
            }
        } else {
            // Without a support action bar the title is set on the activity instead.
            setTitle(getString(R.string.tvAppHeadlineSupplierStudios));
        }

        // The adapter starts empty and only receives the filled list in onPostExecute, so the list
        // is blank until the download ends.
        adpt = new StudioAdapter(new ArrayList<Studio>(), this);
        this.lvStudios = findViewById(R.id.lvReaders);
        this.lvStudios.setAdapter(adpt);
        lStudio = new ArrayList<>();
        readergroups =  new int[20];

        Intent intent = getIntent();
        // A missing extra yields 0, which selects the request without a supplier filter below.
        int supplierID = intent.getIntExtra("supplierID", 0);

        TestInternetConnection tstConn = new TestInternetConnection();
        if (tstConn.isConnected(this)) {
            String site = prefs.getString("site", "");
            if (site.length() <= 0) {
                site = getResources().getString(R.string.siteUrl);
            }
            String url;
            if (supplierID == 0) {
                url = "https://" + site + "/api/solapp.php?resource=supplierstudios&mobile=" + prefs.getString("number", "");
            } else {
                // Both variants append the stored number value; with supplierID 7 the query ends
                // in resource=supplierstudios&supplier=7&mobile= followed by that value.
                url = "https://" + site + "/api/solapp.php?resource=supplierstudios&supplier=" + String.valueOf(supplierID) + "&mobile=" + prefs.getString("number", "");
            }

            AsyncListViewLoader asll = new AsyncListViewLoader();
            // execute runs onPreExecute and onPostExecute on the UI thread around doInBackground
            // on a worker thread.
            asll.execute(url);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.applicationRequiresInternet));
            alert.setMessage(getString(R.string.closingApplication));
            // The dialog cannot be cancelled, so its OK button, which finishes the activity, is
            // the only way out.
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
        RelativeLayout back_layout = findViewById(R.id.RelativeLayoutSupplierStudios);
        back_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; a new MainActivity is started on
        // top of it instead.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Turns the API reply into list rows; doInBackground hands onPostExecute the raw text, or null
     * when nothing could be read.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed first thing in onPostExecute, so the progress
         * dialog covers the whole download.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            selnevoProgressDialog.dismiss();
            if (result != null) {
                // Expected reply is supplierstudios~OK~id~name~id~name and so on; the first two
                // fields mark a successful reply and the rest form pairs.
                String[] items = result.split("~");
                int len = items.length;
                if (items[0].equals("supplierstudios") && items[1].equals("OK")) {
                    int i = 2;
                    int ii = 0;
                    if (len > 2) {
                        // len / 2 leaves room for every pair: for
                        // supplierstudios~OK~5~Studio%20A~7~Studio%20B len is 6, the array gets 3
                        // slots and 2 are filled.
                        readergroups = new int[len / 2];
                        // Items come in pairs: reader group id, then URL-encoded studio name
                        while (i + 2 <= len) {
                            items[i + 1] = items[i + 1].trim();
                            try {
                                // Names arrive URL-encoded, so Studio%20A becomes Studio A;
                                // trimming first drops surrounding whitespace such as a trailing
                                // line break.
                                items[i + 1] = URLDecoder.decode(items[i + 1], "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            lStudio.add(new Studio(items[i + 1]));
                            // ii grows by one per added studio, keeping each id at the same index
                            // as its studio in lStudio.
                            readergroups[ii] = Integer.parseInt(items[i]);
                            ii++;
                            i += 2;
                        }
                    } else {
                        // A valid reply with no pairs (len of exactly 2) shows a non-cancelable
                        // dialog whose only button starts MainActivity.
                        AlertDialog.Builder alert = new AlertDialog.Builder(SupplierStudios.this);
                        alert.setTitle(getString(R.string.NoPlacesFound));
                        alert.setMessage(getString(R.string.NoPlaces));
                        alert.setCancelable(false);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SupplierStudios.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                } else {
                    // Any other header or a status other than OK counts as an invalid reply.
                    AlertDialog.Builder alert = new AlertDialog.Builder(SupplierStudios.this);
                    alert.setTitle(getString(R.string.invalidResponse));
                    alert.setMessage(getString(R.string.returningStart));
                    alert.setCancelable(false);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SupplierStudios.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
            } else {
                // A null result means doInBackground read no data at all.
                AlertDialog.Builder alert = new AlertDialog.Builder(SupplierStudios.this);
                alert.setTitle(getString(R.string.noResponse));
                alert.setMessage(getString(R.string.returningStart));
                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SupplierStudios.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }

            // Runs on every outcome; after an error the list stays empty, so no tap can reach
            // readergroups.
            adpt.setItemList(lStudio);
            adpt.notifyDataSetChanged();
            lvStudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SupplierStudios.this, AvailableBeds.class);
                    // position indexes readergroups directly, relying on the alignment kept by the
                    // parsing loop.
                    intent.putExtra("readergroup", readergroups[position]);
                    startActivity(intent);
                }
            });
        }
        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            // The progress dialog is non-cancelable, so the user cannot leave it while the list is
            // still being fetched.
            selnevoProgressDialog = new androidx.appcompat.app.AlertDialog.Builder(SupplierStudios.this)
                    .setTitle(SupplierStudios.this.getString(R.string.RetrievingPlaces))
                    .setView(R.layout.selnevo_progress_dialog)
                    .create();
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }
        @Override
        protected String doInBackground(String... urls) {
            String result = null;

            // A null or empty URL skips the request and returns null.
            if (urls[0] != null && urls[0].length() >= 1) {
                try {
                    URL url = new URL(urls[0]);
                    result = null;
                    //streams
                    String data = null;
                    // getInputStream blocks until the server answers and throws IOException when
                    // the connection or request fails.
                    URLConnection con = url.openConnection();
                    InputStream in = new BufferedInputStream(con.getInputStream());

                    try {
                        InputStreamToString isTS = new InputStreamToString();
                        // Any exception during conversion returns null at once.
                        data =  isTS.convertStreamToString(in);
                        //Closes stream
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;
                    }

                    // A null conversion result is also reported as no response.
                    if (data == null) {
                        return result;
                    } else {
                        result = data;
                    }

                } catch (MalformedURLException e1) {
                    // Malformed URLs and connection failures are logged and fall through to return
                    // null.
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;

        }
    }
}
