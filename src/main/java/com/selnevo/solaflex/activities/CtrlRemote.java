/*
 * Loads a list of remote-control entries and a list of controllers with their IPs from a web API,
 * shows the entries in a list, and on a tap asks the API to trigger the chosen entry through the
 * first controller. onCreate styles the action bar from saved preferences, checks connectivity and
 * starts AsyncListViewLoader. That loader's onPostExecute fills lCtrlRemote and the adapter,
 * registers the click handler and fills lCtrls. A tap starts AsyncCtrlSendRemote, which shows a
 * progress dialog, reads a "~"-separated reply and offers a way back to MainActivity. The two
 * tasks share prefs, mobile and both lists through the activity's fields.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.selnevo.solaflex.activities.adapters.CtrlRemoteAdapter;
import com.selnevo.solaflex.activities.classes.CtrlItem;
import com.selnevo.solaflex.activities.classes.CtrlRemoteItem;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtrlRemote extends AppCompatActivity {

    /**
     * Built in onCreate from the packageName string resource plus ".save", and used only to open
     * prefs.
     */
    private String filename = null;
    /**
     * Read in onCreate for colours and the phone number, and read again at tap time for "site", so
     * a changed host applies to the send request.
     */
    private SharedPreferences prefs;
    /**
     * Phone number from the "number" preference, empty if it is unset, and sent as the mobile
     * query parameter in both requests.
     */
    private String mobile;

    private ListView lvCtrlRemote;
    private CtrlRemoteAdapter ctrlRemoteAdapter;

    /**
     * Replaced in onPostExecute by the list handed to the adapter, so the click handler's position
     * index and the visible rows refer to the same list.
     */
    private List<CtrlRemoteItem> lCtrlRemote;
    /**
     * Filled from the "Ctrls" array and only ever appended to; the click handler uses only its
     * first element.
     */
    private List<CtrlItem> lCtrls;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout supplies the lvReaders list and the RelativeLayoutSupplierStudios root used
        // below.
        setContentView(R.layout.supplier_studios);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // The adapter starts empty and gets rows only once the loader's response has been parsed.
        ctrlRemoteAdapter = new CtrlRemoteAdapter(new ArrayList<CtrlRemoteItem>(), this);

        lvCtrlRemote = findViewById(R.id.lvReaders);
        lvCtrlRemote.setAdapter(ctrlRemoteAdapter);

        lCtrlRemote = new ArrayList<CtrlRemoteItem>();
        lCtrls = new ArrayList<CtrlItem>();

        //  Get app preferences
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);

        mobile = prefs.getString("number", "");
        String appTopBarColor = prefs.getString("AppTopBarColor", "");

        ActionBar actionBar = getSupportActionBar();
        String textColor = prefs.getString("AppTextColor", "");

        if (actionBar != null)
        {
            // An empty preference keeps the theme's bar colour; otherwise the stored string goes
            // to Color.parseColor.
            if(appTopBarColor.length() > 0)
            {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            }
            if(textColor.length() > 0)
            {
                // The Html.fromHtml overload with a flags argument exists from API 24 (N), so
                // older devices take the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // The title is wrapped in a font tag so the stored colour applies; with
                    // textColor "#FFFFFF" and title "Remote" the markup is <font
                    // color=#FFFFFF>Remote</font>.
                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor + ">" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
                }
                else
                {
                    actionBar.setTitle(Html.fromHtml("<font color=" + textColor + ">" + title + "</font>"));
                }
            }
            else {
                // Without a stored text colour the title is set as plain text.
                actionBar.setTitle(title);
            }
        }
        else
        {
            // Without an action bar the title goes to the activity itself.
            setTitle(title);
        }

        TestInternetConnection tic = new TestInternetConnection();
        boolean isConnected = tic.isConnected(this);
        // Without a connection no request is sent; the dialog below can only be closed with Ok,
        // which finishes the activity.
        if(isConnected == true)
        {
            String site = prefs.getString("site", "");

            // A non-empty "site" preference replaces the host from the siteUrl resource; the path
            // and query are the same in both branches.
            if(site.length() > 0)
            {
                String webString = "https://" + site + "/api/mobile.php?resource=getctrlremote&mobile=" + mobile;

                new AsyncListViewLoader().execute(webString);
            }
            else
            {
                String webString = "https://" + getResources().getString(R.string.siteUrl) + "/api/mobile.php?resource=getctrlremote&mobile=" + mobile;

                new AsyncListViewLoader().execute(webString);
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.applicationRequiresInternet));
            builder.setMessage(getString(R.string.closingApplication));
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    CtrlRemote.this.finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // The background colour is applied whether or not the request was started.
        RelativeLayout layout = findViewById(R.id.RelativeLayoutSupplierStudios);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));
    }

    /**
     * Starts MainActivity instead of running the default back handling, so pressing back does not
     * finish this activity.
     */
    public void onBackPressed()
    {
        Intent intent = new Intent(CtrlRemote.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Downloads the list response off the UI thread and returns it as a JSONObject, or null if the
     * URL is empty or the request, read or parse fails.
     */
    private class AsyncListViewLoader extends AsyncTask<String, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... url)
        {
            JSONObject json = null;
            InputStream is;
            String result;
            // A null or empty URL skips the request, so null is returned.
            if (!(url[0] == null || url[0].length() < 1))
            {
                try
                {
                    URLConnection connection = new URL(url[0]).openConnection();
                    is = new BufferedInputStream(connection.getInputStream());
                    try
                    {
                        result = new InputStreamToString().convertStreamToString(is);
                        is.close();
                        // A parse failure is logged and json stays null.
                        if (result != null)
                        {
                            try
                            {
                                json = new JSONObject(result);
                            }
                            catch (JSONException e)
                            {
                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (MalformedURLException e1)
                {
                    e1.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // When the result is null, onPostExecute does nothing, so the list stays empty and no
            // message is shown.
            return json;
        }

        protected void onPostExecute(JSONObject json)
        {
            // This runs on the UI thread, which is why the adapter and list view can be changed
            // here.
            super.onPostExecute(json);

            if (json != null)
            {
                JSONArray jsonArray = null;
                JSONArray ctrlsArray = null;
                // Both arrays are read in one try: if "CtrlRemote" is missing, the exception comes
                // before "Ctrls" is read, so both stay null; if only "Ctrls" is missing, the
                // entries still load but lCtrls stays empty.
                try
                {
                    jsonArray = json.getJSONArray("CtrlRemote");
                    ctrlsArray = json.getJSONArray("Ctrls");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (jsonArray != null && jsonArray.length() > 0)
                {
                    // A fresh list replaces the field; the click handler reads the field at tap
                    // time and so sees this list.
                    lCtrlRemote = new ArrayList<CtrlRemoteItem>();
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        try {
                            JSONObject rec = jsonArray.getJSONObject(i);
                            // A record that lacks "CtrlRemoteID", "Name" or "Description", or
                            // whose ID is not an int, is skipped by the catch, and later records
                            // still load.
                            CtrlRemoteItem r = new CtrlRemoteItem(rec.getInt("CtrlRemoteID"), rec.getString("Name"), rec.getString("Description"));
                            lCtrlRemote.add(r);

                            // The same list is passed to the adapter after every add, and each add
                            // is followed by a refresh.
                            ctrlRemoteAdapter.setItemList(lCtrlRemote);
                            ctrlRemoteAdapter.notifyDataSetChanged();
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The handler is registered only when at least one entry was loaded, so an
                    // empty response leaves taps unhandled.
                    lvCtrlRemote.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes lCtrlRemote directly because the adapter holds
                            // that same list.
                            CtrlRemoteItem r = lCtrlRemote.get(position);

                            boolean goAhead = false;
                            String ip = "";
                            String ctrlNr = "";
                            // Only the first controller is used; with none, goAhead stays false
                            // and the no-controller dialog is shown instead of a request.
                            if(lCtrls.size() > 0)
                            {
                                CtrlItem ctrl = lCtrls.get(0);
                                ip = ctrl.getIp();
                                ctrlNr = ctrl.getCtrlNr();
                                goAhead = true;
                            }

                            if(goAhead == true)
                            {
                                // Connectivity is checked again at tap time, because it may have
                                // dropped since the list loaded.
                                TestInternetConnection tic = new TestInternetConnection();
                                boolean isConnected = tic.isConnected(CtrlRemote.this);
                                if (isConnected == true) {
                                    String site = prefs.getString("site", "");

                                    if (site.length() > 0) {
                                        // mobile, ip and ctrlNr pass through Uri.encode so
                                        // reserved characters cannot break the query; for entry ID
                                        // 7 the query ends "&id=7&ip=...&ctrl=...".
                                        String strUrl = "https://" + site + "/api/mobile.php?resource=sendctrlremote&mobile=" + Uri.encode(mobile) + "&id=" + r.getCtrlRemoteID() + "&ip=" + Uri.encode(ip) + "&ctrl=" + Uri.encode(ctrlNr);
                                        new AsyncCtrlSendRemote().execute(strUrl);
                                    } else {
                                        String strUrl = "https://" + getResources().getString(R.string.siteUrl) + "/api/mobile.php?resource=sendctrlremote&mobile=" + Uri.encode(mobile) + "&id=" + r.getCtrlRemoteID() + "&ip=" + Uri.encode(ip) + "&ctrl=" + Uri.encode(ctrlNr);
                                        new AsyncCtrlSendRemote().execute(strUrl);
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CtrlRemote.this);
                                    builder.setTitle(getString(R.string.applicationRequiresInternet));
                                    builder.setMessage(getString(R.string.closingApplication));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            CtrlRemote.this.finish();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                            else
                            {
                                // Ok here opens MainActivity; the dialog cannot be dismissed any
                                // other way.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CtrlRemote.this);
                                builder.setMessage(getString(R.string.ctrlremote_no_ctrl));
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(CtrlRemote.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    });
                }

                // Create a list of Ctrls and IPs
                if (ctrlsArray != null && ctrlsArray.length() > 0)
                {
                    // These entries are added after the handler was registered, but both happen in
                    // the same call on the UI thread, so no tap can run before lCtrls is filled.
                    for(int i = 0; i < ctrlsArray.length(); i++)
                    {
                        try {
                            JSONObject rec = ctrlsArray.getJSONObject(i);
                            // A record missing "Ctrl" or "IP" is skipped, and the rest are still
                            // added.
                            CtrlItem c = new CtrlItem(rec.getString("Ctrl"), rec.getString("IP"));
                            lCtrls.add(c);
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the trigger request off the UI thread and returns the raw reply body, or null on an
     * empty URL or any connection or read failure.
     */
    private class AsyncCtrlSendRemote extends AsyncTask<String, Void, String>
    {
        /**
         * Created and shown in onPreExecute, which runs before the background work, so it is set
         * by the time onPostExecute dismisses it.
         */
        private androidx.appcompat.app.AlertDialog selnevoProgressDialog;

        @Override
        protected String doInBackground(String... url)
        {
            String result;
            // A null or empty URL returns null at once, which leads to the no-response dialog.
            if (url[0] == null || url[0].length() < 1) {
                return null;
            }
            try {
                URLConnection connection = new URL(url[0]).openConnection();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                try {
                    result = new InputStreamToString().convertStreamToString(inputStream);
                    inputStream.close();
                    if (result == null) {
                        return null;
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String resp)
        {
            super.onPostExecute(resp);

            // The progress dialog is dismissed before any outcome dialog, so the two never stack.
            selnevoProgressDialog.dismiss();

            if (resp != null)
            {
                // Success needs at least two parts, with "sendctrlremote" first and "OK" second;
                // "sendctrlremote~OK~extra" succeeds, while "sendctrlremote~FAIL" or a bare "OK"
                // leads to the failure dialog.
                String[] response = resp.split("~");
                if (response.length >= 2 && response[0].equals("sendctrlremote") && response[1].equals("OK")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CtrlRemote.this);
                    alertDialogBuilder.setMessage(getString(R.string.equipmentActivated));
                    alertDialogBuilder.setCancelable(false);
                    // In each outcome dialog, Ok is the only way out and opens MainActivity.
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intent = new Intent(CtrlRemote.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CtrlRemote.this);
                    alertDialogBuilder.setTitle(getString(R.string.notStartEquipment));
                    alertDialogBuilder.setMessage(getString(R.string.returningStart));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(CtrlRemote.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
            else
            {
                // A null reply means the request or read failed, or the URL was empty.
                AlertDialog.Builder builder = new AlertDialog.Builder(CtrlRemote.this);
                builder.setTitle(getString(R.string.noResponse));
                builder.setMessage(getString(R.string.returningStart));
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(CtrlRemote.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog's body is inflated from the selnevo_progress_dialog layout resource.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CtrlRemote.this)
                    .setTitle(getString(R.string.select_bay_start))
                    .setView(R.layout.selnevo_progress_dialog);
            selnevoProgressDialog = alertDialogBuilder.create();
            // It cannot be cancelled, so the user waits until the reply arrives and onPostExecute
            // closes it.
            selnevoProgressDialog.setCancelable(false);
            selnevoProgressDialog.show();
        }
    }
}
