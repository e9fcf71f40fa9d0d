/*
 * Shows a web page in a WebView and sends each link it opens through handleUri, which picks one of
 * three outcomes: load it in the page, hand it to another app or screen, or rewrite it and route
 * it again. onCreate reads the start URL, title and payment extras from the Intent and theme
 * colours from the app's SharedPreferences, then makes the first handleUri call. onResume builds
 * the side menu from a JSON array kept in the same preferences, and its items also call handleUri.
 * A QR scan started from a link comes back through activityResultLauncher to handleScanResult,
 * which opens the scanned URL in a new instance or feeds scanned text back into handleUri. Fields
 * such as url, lastHandledUrl and the colours are shared by all of these steps.
 */
package com.selnevo.solaflex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.mlkit.vision.barcode.Barcode;
import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.adapters.SlideMenuAdapter;
import com.selnevo.solaflex.activities.classes.AppMenu;
import com.selnevo.solaflex.activities.classes.InputStreamToString;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;
import com.selnevo.solaflex.activities.classes.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single browser screen whose behaviour depends on markers in the URL, such as "/app-menu/start",
 * "parent=", "jump=true" and path segments like "/ScanQR/".
 */
public class DisplayUrl extends AppCompatActivity {

    private WebView internetWindow;
    private String url;
    private String title;
    private String backUrl;
    private String lastHandledUrl;
    private ActionBar actionBar;
    private RelativeLayout rlLoadingPanel;
    /**
     * Name of the preferences file, built in onCreate from the packageName string resource plus
     * ".save".
     */
    private String filename = null;
    /**
     * Side menu entries parsed from the "SideMenu" preference in onResume; stays empty when that
     * preference is missing or is not valid JSON.
     */
    private JSONArray sideMenu;
    private ArrayList<AppMenu> sideAppMenuList;
    private SharedPreferences prefs;
    private SlideMenuAdapter slideMenuAdpt;
    private ListView slideMenuList;
    private RelativeLayout slideMenuLayout;
    private View greyView;
    /**
     * Read from preferences in onResume; decides in onCreateOptionsMenu whether the message icon
     * blinks and responds to clicks.
     */
    private boolean unreadMessages;
    private String appTopBarColor;
    private String appTextColor;
    private String appToken;
    private String siteUrl;
    private int showVat;
    /**
     * Payment values copied from the Intent only when it has a "backUrl" extra, then passed back
     * unchanged to PaymentOptions in onBackPressed.
     */
    private int balanceEvent;
    private float price;
    private float vat;
    private float discount;
    private int supplierId;
    private String supplierName;

    public static final String TAG = "DisplayUrl";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        url = "";
        if(i.hasExtra("url")) {
            url = i.getStringExtra("url");
            Log.d(TAG, url);
        }
        if(url.length() > 0 && (url.toLowerCase().contains("header=1") || url.toLowerCase().contains("header/1"))) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
        }
        setContentView(R.layout.browser_side_menu);
        // The same preferences file is read again in onResume and written by handleUri when a
        // mobile number arrives.
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, Context.MODE_PRIVATE);
        appTopBarColor = prefs.getString("AppTopBarColor", "");
        actionBar = getSupportActionBar();
        appTextColor = prefs.getString("AppTextColor", "");
        appToken = prefs.getString("FireBaseToken", "");
        // An empty or missing "title" extra falls back to the "StartPageHeading" preference, and
        // then to the app name.
        if(i.hasExtra("title") && i.getStringExtra("title").length() > 0)
            title = i.getStringExtra("title");
        else
            title = prefs.getString("StartPageHeading", getString(R.string.app_name));
        // Colour strings go to Color.parseColor, so a non-empty value must be a format it accepts,
        // for example "#FFFFFF".
        if(appTextColor != null && appTextColor.length() > 0) {
            Drawable homeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home, null);
            homeIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
            actionBar.setHomeAsUpIndicator(homeIcon);
        }
        if(actionBar != null) {
            if(appTopBarColor.length() > 0)
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appTopBarColor)));
            if(appTextColor.length() > 0) {
                // The title is wrapped in a font tag so the text colour matches the stored theme;
                // FROM_HTML_MODE_LEGACY is used from API 24 on and the one-argument form below
                // that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + title + "</font>", Html.FROM_HTML_MODE_LEGACY));
                else
                    actionBar.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + title + "</font>"));
            }
            else
                actionBar.setTitle(title);
            // The up button is hidden only on the start page reached without a parent marker;
            // onBackPressed and handleUri apply the same three-part test.
            if (!url.contains("/app-menu/start") || url.contains("/parent/") || url.contains("parent=")) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false); // disable the button
            }
        }
        else
            setTitle(title);
        internetWindow = findViewById(R.id.wvInformation);
        rlLoadingPanel = findViewById(R.id.loadingPanel);
        siteUrl = prefs.getString("site", "");
        if(siteUrl.length() <= 0)
            siteUrl = getResources().getString(R.string.siteUrl);
        // The "backUrl" extra marks a page opened from the payment flow; when it is present, the
        // other payment extras are read so Back can rebuild that screen.
        if(i.hasExtra("backUrl")) {
            backUrl = i.getStringExtra("backUrl");
            showVat = i.getIntExtra("showVat", 0);
            balanceEvent = i.getIntExtra("balanceEvent", 0);
            price = i.getFloatExtra("price", 0.0F);
            supplierId = i.getIntExtra("supplierId", 0);
            supplierName = i.getStringExtra("supplierName");
            // When no "vat" extra is present, 1.25 is used.
            vat = i.getFloatExtra("vat", Float.parseFloat("1.25"));
            discount = i.getFloatExtra("discount", 0.0F);
        }
        // Without a connection nothing is loaded; a dialog that cannot be cancelled leads to
        // MainActivity.
        if(new TestInternetConnection().isConnected(this)) {
            internetWindow.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // let JavaScript open new windows
            internetWindow.getSettings().setJavaScriptEnabled(true); // enable javascript
            internetWindow.setWebViewClient(new CustomWebViewClient());
            internetWindow.getSettings().setGeolocationEnabled(true);
            // The location prompt is answered at once: it is granted only when the origin's host
            // equals siteUrl, ignoring case, and the answer is not retained, so every request is
            // checked again.
            internetWindow.setWebChromeClient(new WebChromeClient() {
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    callback.invoke(origin, siteUrl.equalsIgnoreCase(Uri.parse(origin).getHost()), false);
                }
            });
            // The first page goes through handleUri as well, so a start URL with a special marker
            // is routed the same way as a clicked link.
            if(url != null && url.length() > 0)
                handleUri(Uri.parse(url), internetWindow);
            else {
                Log.d(TAG, "URL is empty, going back to start");
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.internetAccessRequired));
            alertDialogBuilder.setMessage(getString(R.string.internetAccessRequiredForTask));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    Intent startApp = new Intent(DisplayUrl.this, MainActivity.class);
                    startActivity(startApp);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show(); // show it
        }
    }

    /**
     * The side menu is rebuilt on every resume, so changes to the stored menu or the unread flag
     * show up when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Missing or malformed JSON ends in the catch block, which leaves an empty array; no
            // menu is then built.
            sideMenu = new JSONArray(prefs.getString("SideMenu", ""));
            unreadMessages = prefs.getBoolean("UnreadMessages", false);
        } catch (Exception ex) {
            sideMenu = new JSONArray();
            unreadMessages = false;
            ex.printStackTrace();
        }
        if(sideMenu.length() > 0) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            float density  = getResources().getDisplayMetrics().density;
            // Screen width in dp; 70 percent of it becomes the menu width. For example 1080 px at
            // density 3 gives 360 dp, and 70 percent of that is 252 dp, which is passed to
            // Utils.getPx for the layout width.
            float dpWidth  = outMetrics.widthPixels / density;

            slideMenuList = findViewById(R.id.slideMenuList);
            slideMenuLayout = findViewById(R.id.slideMenuLayout);
            greyView = findViewById(R.id.gradientViewWhenSideMenu);
            slideMenuLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getPx(getApplicationContext(),(int) (dpWidth * 70 / 100)), ViewGroup.LayoutParams.MATCH_PARENT));
            // The menu and its grey overlay start hidden; onOptionsItemSelected shows them, and
            // closeSideMenu hides them again.
            slideMenuLayout.setVisibility(View.GONE);
            greyView.setVisibility(View.GONE);
            if(appTopBarColor != null && appTopBarColor.length() > 0)
                slideMenuList.setBackgroundColor(Color.parseColor(appTopBarColor));
            // Tapping the grey area outside the menu closes it.
            greyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        closeSideMenu();
                }
            });
            slideMenuAdpt = new SlideMenuAdapter(sideAppMenuList, this);
            slideMenuList.setAdapter(slideMenuAdpt);
            try {
                // Entries with "Disabled" equal to 1 are skipped. Each kept entry needs all six
                // JSON keys, because a missing key throws, and the catch block then stops the loop
                // with the items read so far.
                sideAppMenuList = new ArrayList<AppMenu>();
                for (int x = 0; x < sideMenu.length(); x++) {
                    JSONObject tempObj = sideMenu.getJSONObject(x);
                    if(tempObj.getInt("Disabled") != 1) {
                        AppMenu newSideMenuItem = new AppMenu(tempObj.getString("DisplayName"), tempObj.getString("Name"), tempObj.getString("Url"), tempObj.getInt("Priority"), tempObj.getInt("Disabled"), tempObj.getString("ImageURL"));
                        sideAppMenuList.add(newSideMenuItem);
                        slideMenuAdpt.setItemList(sideAppMenuList);
                        slideMenuAdpt.notifyDataSetChanged();
                    }
                }
                slideMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An entry with a URL is routed through handleUri; an entry with no URL
                        // whose name is "changesite" opens ChangeSite instead. The menu closes in
                        // both cases.
                        AppMenu menu = sideAppMenuList.get(position);
                        if(menu.getUrl().length() > 0)
                            handleUri(Uri.parse(menu.getUrl()), internetWindow);
                        else if(menu.getName().length() > 0 && menu.getName().equals("changesite")) {
                            Intent changeSite = new Intent(DisplayUrl.this, ChangeSite.class);
                            changeSite.putExtra("title", menu.getDisplayName());
                            startActivity(changeSite);
                        }
                        closeSideMenu();
                    }
                });
                // Makes the action bar menu rebuild, so onCreateOptionsMenu sees the new
                // unreadMessages value.
                invalidateOptionsMenu();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Back has three outcomes. Pages opened from payment return to PaymentOptions with the
     * original extras and "agAbm" set to false. Any page other than the parentless start page goes
     * to MainActivity. The start page closes the whole task, or only this activity below API 16.
     */
    @Override
    public void onBackPressed() {
        if(backUrl != null && backUrl.length() > 0) {
            Intent i = new Intent(this, PaymentOptions.class);
            i.putExtra("backUrl", backUrl);
            i.putExtra("showVat", showVat);
            i.putExtra("balanceEvent", balanceEvent);
            i.putExtra("price", price);
            i.putExtra("vat", vat);
            i.putExtra("discount", discount);
            i.putExtra("supplierId", supplierId);
            i.putExtra("supplierName", supplierName);
            i.putExtra("agAbm", false);
            startActivity(i);
        }
        else if(!url.contains("/app-menu/start") || url.contains("/parent/") || url.contains("parent=")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
    }

    /**
     * Sends every navigation inside the page through handleUri; its return value decides whether
     * the WebView loads the URL itself.
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Older platforms call this String form and newer ones call the WebResourceRequest form;
         * both lead to the same routing.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);
            return handleUri(uri,webView);
        }

        @RequiresApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(uri,webView);
        }

        /**
         * Hides the loading panel after any page finishes; it is never shown again here.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            rlLoadingPanel.setVisibility(View.GONE);
        }
    } 
    
    /**
     * Builds a send Intent with a single recipient and the message/rfc822 type, so mail apps are
     * the ones offered.
     */
    private Intent emailIntent(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ address });
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Routes a URI and returns true when the app handles it itself. The branches are tested in
     * order and the first match wins, so a URI that fits several patterns, for example "/receipt/"
     * together with "jump=true", takes the earlier one. scheme is used unchecked at the start, so
     * the URI must have a scheme.
     */
    private boolean handleUri(Uri uri, WebView webView) {
        // take current url since on scanned QR new url is needed to be build on the base of current url
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();

        if((scheme.equalsIgnoreCase("HTTP") || scheme.equalsIgnoreCase("HTTPS")) && (query == null || !query.contains("APP://")) && (path == null || !path.contains("APP://")))
            lastHandledUrl = uri.toString();

        /*
         * A true return value means the app handles the url itself and the WebView does not load it,
         * false lets the WebView handle the url.
         */
        url = uri.toString();
        if (url.contains("/app-menu/start") && !url.contains("/parent/") && !url.contains("parent="))
            actionBar.setDisplayHomeAsUpEnabled(false);
        else
            actionBar.setDisplayHomeAsUpEnabled(true);
        // The activation page gets the URL-encoded push token appended as "/apptoken/<token>" and
        // is loaded directly; the "/apptoken" check keeps the rewritten URL from being rewritten
        // again. Without a token, routing goes on to the branches below.
        if(url.contains("/activate-account-1") && !url.contains("/apptoken")) {
            String encodedToken = "";
            if(appToken.length() > 0) {
                try {
                    encodedToken = URLEncoder.encode(appToken, "UTF-8");
                } catch (Exception ex) {}
            }
            if(encodedToken.length() > 0) {
                internetWindow.loadUrl(url + "/apptoken/" + encodedToken);
                return false;
            }
        }
        if (path != null && path.contains("/RegisterMobile/")) {
            String mobile = "";
            Uri newUri = null;
            String[] pathParts = path.split("/");
            // The bound i+1 < length keeps pathParts[i+1] in range, so a marker that is the last
            // segment is ignored.
            for (int i = 0; i+1 < pathParts.length; i++) {
                if(pathParts[i].equalsIgnoreCase("RegisterMobile")) {
                    mobile = pathParts[i+1];
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("number", mobile);
                    editor.apply();
                } else if(pathParts[i].equalsIgnoreCase("Redirect")) {
                    if(pathParts[i + 1].contains("http") || pathParts[i + 1].contains("https"))
                        newUri = Uri.parse(pathParts[i + 1]);
                    else
                        newUri = Uri.parse("APP:///" + pathParts[i+1] + "/");
                }
            }
            // The redirect target is routed again, but this branch always returns true, so the
            // WebView does not load the RegisterMobile URI itself.
            if(newUri != null)
                handleUri(newUri, internetWindow);
            return true;
        }
        else if(scheme != null && (scheme.equals("swish") || scheme.equals("bankid"))) { // let the system open "Swish" and "Bankid" URL schemes
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            startActivity(intent);
            return true;
        }
        else if(host != null && host.contains("play.google.com")) {
            Log.d(TAG, "Host contains \"play.google.com\"");
            // could be from notification where user should be jumped to app in Google play. remove term from url and send user to app page in Google play
            if(query == null)
                query = "";
            String details = query;
            if(query.contains("/jump/true")) {
                Log.d(TAG, "Host also contains \"/jump/true\"");
                details = query.replace("/jump/true", "");
            }
            if(query.contains("&jump=true")) {
                Log.d(TAG, "Host also contains \"&jump=true\"");
                details = query.replace("&jump=true", "");
            }
            if(query.contains("?jump=true")) {
                Log.d(TAG, "Host also contains \"?jump=true\"");
                details = query.replace("?jump=true", "");
            }
            String marketUrl = "market://details?" + details;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            }
            catch (Exception ex) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return true;
        }
        else if(scheme != null && scheme.equals("mailto")) {
            Log.d(TAG, "Scheme is \"mailto\"");
            // Only the recipient is taken from the mailto URI. Reloading the page undoes the
            // WebView's attempt to navigate to the link.
            startActivity(emailIntent(this, MailTo.parse(uri.toString()).getTo()));
            webView.reload();
            return true;
        }
        else if(scheme != null && scheme.equals("tel")) {
            Log.d(TAG, "Scheme is \"tel\"");
            startActivity(new Intent(Intent.ACTION_DIAL, uri));
            webView.reload();
            return true;
        }
        else if(scheme != null && scheme.equals("intent")) {
            Log.d(TAG, "Scheme is \"intent\"");
            try {
                Context context = webView.getContext();
                Intent intent = new Intent();
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                webView.stopLoading();
                PackageManager packageManager = context.getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(info != null) {
                    context.startActivity(intent);
                } else {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    webView.loadUrl(fallbackUrl);
                }
            }
            catch (URISyntaxException ex) {
                Log.e("DisplayURL", "Can't resolve intent://", ex);
            }
            return true;
        }
        else if (path != null && (path.contains("/receipt/") || path.contains("delivery-note") || path.contains(".pdf"))) {
            Log.d(TAG, "Path contains \"/receipt/\" OR \"delivery-note\" OR \".pdf\"");
            if (isCallable("com.google.android.apps.docs")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent openPDF = Intent.createChooser(intent, "PDF");
                try {
                    startActivity(openPDF);
                    return true;
                } catch (Exception ex) {
                    Intent googleDoc = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + uri.toString()));
                    startActivity(googleDoc);
                    return true;
                }
            }
            Intent googleDoc = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + uri.toString()));
            startActivity(googleDoc);
            return true;
        }
        else if((path != null && (path.contains("jump/true") || path.contains("jump=true") || path.contains("swish-webpay"))) || (query != null && (query.contains("jump/true") || query.contains("jump=true")))) {
            // remove the jump term from the url and open it outside the app
            Log.d(TAG, "(Path contains \"jump/true\" OR \"jump=true\" OR \"swish-webpay\") OR query contains \"jump/true\" OR \"jump=true\"");
            url = uri.toString();
            if((path != null && path.contains("jump/true")) || (query != null && query.contains("jump/true"))) {
                if ((path != null && path.startsWith("/jump/") && path.length() > 10) || (query != null && query.startsWith("/jump/") && query.length() > 10)) {
                    url = url.replace("jump/true", "");
                } else {
                    url = url.replace("/jump/true", "");
                }
            }
            if((path != null && path.contains("&jump=true")) || (query != null && query.contains("&jump=true"))) {
                url = url.replace("&jump=true", "");
            }
            if((path != null && path.contains("?jump=true")) || (query != null && query.contains("?jump=true"))) {
                url = url.replace("?jump=true", "");
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
            return true;
        }
        else if(host != null && host.contains("epayment.nets.eu")) {
            Log.d(TAG, "Host contains \"epayment.nets.eu\"");
            // remove the jump term from the url and open it outside the app
            url = uri.toString();
            if(path.contains("jump/true")) {
                if(path.startsWith("/jump/") && path.length() > 10)
                    url = url.replace("jump/true", "");
                else
                    url = url.replace("/jump/true", "");
            }
            if(path.contains("&jump=true")) {
                url = url.replace("&jump=true", "");
            }
            if(path.contains("?jump=true")) {
                url = url.replace("?jump=true", "");
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
            return true;
        }
        else if (path != null && path.contains("/ScanQR/")) {
            Intent scanQRCodePage = new Intent(this, ScanQRCode.class);
            activityResultLauncher.launch(scanQRCodePage);
            return true;
        }
        else if (path != null && path.contains("/BackToApp/")) {
            Log.d(TAG, "Path contains \"/BackToApp/\"");
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        else if(path != null && (path.contains("/Login/") || path.contains("/CreateAccount/"))) {
            Log.d(TAG, "Path contains \"/Login/\" OR \"/CreateAccount/\"");
            Intent i = new Intent(this, DisplayUrl.class);
            i.putExtra("url", "https://" + siteUrl + "/mobile-page/activate-account-1");
            if(path.contains("/CreateAccount/"))
                i.putExtra("title", getString(R.string.create_account));
            else
                i.putExtra("title", getString(R.string.login));
            startActivity(i);
            return true;
        }
        else if(path != null && path.contains("/BuyBalance/")) {
            Log.d(TAG, "Path contains \"/BuyBalance/\"");
            startActivity(new Intent(this, Balance.class));
            return true;
        }
        else {
            Log.d(TAG, "There is nothing special about this URL");
            internetWindow.loadUrl(uri.toString());
            return false;
        }
    }

    /**
     * Replaces the Intent that getIntent returns; onCreate reads its extras only once, when the
     * activity is created.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Returns the package's enabled flag. A package that is not installed throws
     * NameNotFoundException, which gives false.
     */
    private boolean isCallable(String packageName) {
        final PackageManager packagemanager = getPackageManager();
        try {
            packagemanager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo applicationInfo = packagemanager.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles scanner results by ML Kit barcode type. A URL result opens a new instance of this
     * screen. A text result is appended to lastHandledUrl and routed again. Any other case sends a
     * short message to the site's logging endpoint when online and shows an invalid-QR dialog.
     */
    private void handleScanResult(Intent data) {
        if(data != null) {
            int type = data.getIntExtra("Type", 0);
            Log.d("Current URL",lastHandledUrl);
            if (type == Barcode.TYPE_URL) {
                url = data.getStringExtra("Url");
                String urlDisplayValue = data.getStringExtra("UrlDisplayValue");
                String urlRawValue = data.getStringExtra("UrlRawValue");
                String title = data.getStringExtra("Url_Title");
                // The URL extra is tried first, then the display value, then the raw value; an
                // empty result leads to the error path.
                if (url == null || url.length() <= 0) {
                    if (urlDisplayValue != null && urlDisplayValue.length() > 0) {
                        url = urlDisplayValue;
                    } else if (urlRawValue != null && urlRawValue.length() > 0) {
                        url = urlRawValue;
                    } else {
                        url = "";
                    }
                }
                if (url.length() > 0) {
                    Intent i = new Intent(this, DisplayUrl.class);
                    i.putExtra("url", url);
                    i.putExtra("title", title);
                    startActivity(i);
                } else {
                    if (new TestInternetConnection().isConnected(this)) {
                        try {
                            // The log message is URL-encoded and sent as a GET request together
                            // with the stored mobile number; a failure is only printed and the
                            // dialog is still shown.
                            new DisplayUrl.AsyncSimpleLoggingRequest().execute("https://" + siteUrl+ "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=" + URLEncoder.encode("Skanning klar, resultat saknar URL." + url, "utf-8"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.invalidQR));
                    alertDialogBuilder.setMessage(getString(R.string.somethingWrong));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show(); // show it
                }
            }
            else if (type == Barcode.TYPE_TEXT) {
                String text = data.getStringExtra("Text");
                if(text.length() > 0) {
                    Uri uri =  Uri.parse(lastHandledUrl + "/scanned/" + text);
                    if (new TestInternetConnection().isConnected(this)) {
                        try {
                            new DisplayUrl.AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=" + URLEncoder.encode("uri temp: " + uri.toString(), "utf-8"));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    handleUri(uri, internetWindow);
                } else {
                    if (new TestInternetConnection().isConnected(this)) {
                        try {
                            new DisplayUrl.AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=" + URLEncoder.encode("Skanning klar, resultat saknar text." + text, "utf-8"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.invalidQR));
                    alertDialogBuilder.setMessage(getString(R.string.somethingWrong));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show(); // show it
                }
            }
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.invalidQR));
                alertDialogBuilder.setMessage(getString(R.string.somethingWrong));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show(); // show it
            }
        } else {
            if (new TestInternetConnection().isConnected(this)) {
                try {
                    new DisplayUrl.AsyncSimpleLoggingRequest().execute("https://" + siteUrl + "/api/mobile.php?resource=simplelogging&mobile=" + prefs.getString("number", "") + "&message=" + URLEncoder.encode("Skanning klar, intent saknas.", "utf-8"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.invalidQR));
            alertDialogBuilder.setMessage(getString(R.string.somethingWrong));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show(); // show it
        }
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. Results that are not RESULT_OK, such as a cancelled
     * scan, are dropped.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) { // There are no request codes
                        Intent data = result.getData();
                        handleScanResult(data);
                    }
                }
            }
    );

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like the system Back button. The menu button toggles the side menu only
        // when it has items. The message button opens the notification log for the stored number
        // only when there are unread messages.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.slideMenuButton:
                if(sideAppMenuList != null && sideAppMenuList.size() > 0) {
                    if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                        closeSideMenu();
                        // grey screen closes as well
                    } else {
                        // While the menu is open the title shows the menu label; closeSideMenu
                        // puts the page title back.
                        slideMenuLayout.setVisibility(View.VISIBLE);
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
                        slideMenuLayout.setAnimation(a);
                        greyView.setVisibility(View.VISIBLE);
                        setTitle(getString(R.string.menu));
                    }
                }
                return true;
            case R.id.messageButton:
                if(unreadMessages) {
                    String mobile = prefs.getString("number", "");
                    if(mobile.length() > 0) {
                        Intent intent = new Intent(this, DisplayUrl.class);
                        intent.putExtra("url", "https://" + siteUrl + "/mobile-page/notification-log/mobile/" + mobile);
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu each time it is invalidated, so the icon tint and the blinking follow
        // the current unreadMessages value.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.slide_menu, menu);
        Drawable mainIcon = menu.findItem(R.id.slideMenuButton).getIcon();
        if(mainIcon != null) {
            if(appTextColor != null && appTextColor.length() > 0)
                mainIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
        }
        MenuItem item = menu.findItem(R.id.messageButton);
        // An ImageView action view takes the place of the item's icon, so taps reach its own click
        // listener rather than onOptionsItemSelected.
        ImageView messagesView = new ImageView(this);
        messagesView.setBackground(getResources().getDrawable(R.drawable.message)); // for unread message and notification
        item.setActionView(messagesView);
        Drawable unreadMessagesIcon = item.getIcon();
        if(unreadMessagesIcon != null) {
            if(unreadMessages) {
                if(appTextColor != null && appTextColor.length() > 0)
                    unreadMessagesIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTextColor), PorterDuff.Mode.SRC_IN));
                // Blinks the message view forever by fading alpha from 0 to 1 over 1000 ms and
                // back, starting after 20 ms.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000); //You can manage the blinking time with this parameter
                anim.setInterpolator(new LinearInterpolator());
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                item.getActionView().startAnimation(anim);
                messagesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobile = prefs.getString("number", "");
                        if(mobile.length() > 0) {
                            Intent intent = new Intent(DisplayUrl.this, DisplayUrl.class);
                            intent.putExtra("url", "https://" + siteUrl + "/mobile-page/notification-log/mobile/" + mobile);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // With no unread messages the icon is tinted with the bar colour, so it blends
                // into the bar.
                if(appTopBarColor != null && appTopBarColor.length() > 0)
                    unreadMessagesIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appTopBarColor), PorterDuff.Mode.SRC_IN));
            }
        }
        return true;
    }

    /**
     * Sends a GET request to the logging URL off the main thread and returns the response body, or
     * null for an empty URL, a bad URL or any read failure; onPostExecute only writes a non-null
     * body to the log.
     */
    private class AsyncSimpleLoggingRequest extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            // Only the first URL argument is used.
            if(urls[0] != null && urls[0].length() >= 1) {
                try {
                    URL url = new URL(urls[0]);
                    URLConnection urlConnection = url.openConnection();
                    // This will get input data from the server
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // This will set the response from the server to a string to use if needed
                    String data = "";
                    try {
                        data = new InputStreamToString().convertStreamToString(inputStream);
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        data = null;
                    }
                    return data;
                }
                catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.d("simple logging", result);
            }
        }
    }

    /**
     * Restores the page title, which the open menu replaced, then hides the menu with a slide-out
     * animation and removes the grey overlay.
     */
    private void closeSideMenu() {
        if(title != null && title.length() > 0)
            setTitle(title);
        slideMenuLayout.setVisibility(View.GONE);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideMenuLayout.setAnimation(a);
        greyView.setVisibility(View.GONE);
    }

}
