package com.selnevo.solaflex.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.TestInternetConnection;

import java.net.URISyntaxException;

public class TermsAndConditions extends AppCompatActivity {
    private WebView internetWindow;
    private RelativeLayout rlLoadingPanel;
    private SharedPreferences prefs;
    private String filename = null;
    /**
     * Bare site host, without scheme; it builds both the terms page address and the login address.
     */
    private String siteUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        filename = getString(R.string.packageName) + ".save";
        prefs = getSharedPreferences(filename, MODE_PRIVATE);
        String AppTopBarColor = prefs.getString("AppTopBarColor", "");
        ActionBar ab = getSupportActionBar();
        String AppTextColor = prefs.getString("AppTextColor", "");
        // An empty stored site falls back to the host from resources.
        siteUrl = prefs.getString("site", "");
        if (siteUrl.length() <= 0) {
            siteUrl = getResources().getString(R.string.siteUrl);
        }

        if (ab != null) {
            if(AppTopBarColor.length() > 0) {
                // Color.parseColor throws IllegalArgumentException on a stored value it cannot
                // parse.
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppTopBarColor)));
            }
            if(AppTextColor.length() > 0) {
                // The font tag makes Html.fromHtml produce a coloured title; the two-argument form
                // below exists only from API 24.
                String titleHtml = "<font color=" + AppTextColor + ">"+getString(R.string.theTerms)+"</font>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ab.setTitle(Html.fromHtml(titleHtml, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    ab.setTitle(Html.fromHtml(titleHtml));
                }
            } else {
                ab.setTitle(getString(R.string.theTerms));
            }
        } else {
            setTitle(getString(R.string.theTerms));
        }

        internetWindow = findViewById(R.id.wvInformation);
        rlLoadingPanel = findViewById(R.id.loadingPanel);

        TestInternetConnection tstConn = new TestInternetConnection();
        if (tstConn.isConnected(this)) {
            // The client is set before loadUrl, so link navigation from the very first page
            // already goes through handleUri.
            internetWindow.setWebViewClient(new CustomWebViewClient());
            internetWindow.getSettings().setJavaScriptEnabled(true);
            String url = "https://" + siteUrl + "/about-m/terms";
            internetWindow.loadUrl(url);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.internetAccessRequired));
            alert.setMessage(getString(R.string.internetAccessRequiredForTask));
            alert.setCancelable(false);
            // OK starts MainActivity without finishing this activity.
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(TermsAndConditions.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the stored LoginUrl is appended directly after the host, and
        // DisplayUrl opens that address.
        String loginUrl = prefs.getString("LoginUrl", "");
        Intent myIntent = new Intent(this, DisplayUrl.class);
        myIntent.putExtra("url", "https://" + siteUrl + loginUrl);
        startActivity(myIntent);
    }

    /**
     * Routes both navigation callbacks to handleUri; returning true there stops the WebView from
     * loading the URL itself.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUri(uri, view);
        }
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(uri, view);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner after any page finishes, including pages loaded later through
            // handleUri.
            rlLoadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_SEND with type message/rfc822 targets mail apps and pre-fills the single recipient.
     */
    private Intent emailIntent(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.setType("message/rfc822");
        return intent;
    }

    @SuppressLint("LongLogTag")
    private boolean handleUri(Uri uri, WebView view) {
        String host = uri.getHost();
        String path = uri.getPath();
        String scheme = uri.getScheme();
        String query = uri.getQuery();
        Log.d("host", "" + host);
        Log.d("path", "" + path);
        Log.d("schema", "" + scheme);
        Log.d("query", "" + query);
        boolean isInstalled = false;

        // A custom payment-app scheme goes straight to that app's package when installed;
        // otherwise a dialog offers its store page, and Yes opens that page.
        if (scheme != null && scheme.equals("swish")) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // which is how installation is detected.
                getPackageManager().getApplicationInfo("se.bankgirot.swish", 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            if (isInstalled) {
                Intent swishIntent = new Intent(Intent.ACTION_VIEW, uri);
                swishIntent.setPackage("se.bankgirot.swish");
                startActivity(swishIntent);
            } else {
                // Offer to download the app from Google Play
                AlertDialog.Builder builder = new AlertDialog.Builder(TermsAndConditions.this);
                builder.setTitle(getString(R.string.thirdPartyAppRequired));
                builder.setMessage(getString(R.string.downloadSwish));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent airIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.bankgirot.swish"));
                        startActivity(airIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return true;
        }
        if (host != null && host.contains("play.google.com")) {
            String marketUrl ="market://details?";
            String originalQuery = query != null ? query : "";
            String newQuery = originalQuery;
            if (originalQuery.contains("/jump/true/")) {
                newQuery = originalQuery.replace("/jump/true/", "");
            }
            if (originalQuery.contains("&jump=true")) {
                newQuery = originalQuery.replace("&jump=true", "");
            }
            marketUrl += newQuery;

            Uri uriUrl = Uri.parse(marketUrl);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
            } catch(Exception e) {
                Intent airIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(airIntent);
            }
            return true;
        }
        if (scheme != null && scheme.equals("mailto")) {
            // Only the recipient from the mailto link is passed on; the page is reloaded after the
            // mail app is started.
            MailTo mt = MailTo.parse(uri.toString());
            startActivity(emailIntent(TermsAndConditions.this, mt.getTo()));
            view.reload();
            return true;
        }
        if (scheme != null && scheme.equals("intent")) {
            try {
                Context context = view.getContext();
                Intent intent = new Intent();
                // Adding BROWSABLE and clearing component and selector means only activities that
                // accept browsable links can be resolved, not one named in the link.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (intent != null) {
                    view.stopLoading();
                    PackageManager packageManager = context.getPackageManager();
                    // When no activity matches, the link's browser_fallback_url extra is loaded in
                    // the WebView instead.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (info != null) {
                        context.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        view.loadUrl(fallbackUrl);
                    }
                    // This branch returns false on every path, including a parse failure that is
                    // only logged.
                    return false;
                }
            } catch (URISyntaxException e) {
                Log.e("DisplayURL", "Can't resolve intent://", e);
            }
            return false;
        }
        // Receipt and delivery-note paths go to a PDF viewer through a chooser; if no activity can
        // take it, an online document viewer address wrapping the link is opened.
        if (path != null && (path.contains("/receipt/") || path.contains("delivery-note"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent newIntent = Intent.createChooser(intent, "TEST");
            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/viewer?url=" + uri.toString())));
            }
            return false;
        }
        // Links with a jump marker in path or query, or a web payment path, open in an outside
        // viewer. This activity then finishes, so Back does not return to the terms page.
        if (
            (path != null && (path.contains("jump/true") || path.contains("jump=true") || path.contains("swish-webpay"))) ||
                (query != null && (query.contains("jump/true") || query.contains("jump=true")))
        ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        // A fixed payment host opens outside the app, but this activity stays open.
        if (host != null && host.contains("epayment.nets.eu")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        if (path != null && path.contains("/BackToApp/")) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        // Login and create-account links both open DisplayUrl at the stored login path; only the
        // title extra differs.
        if (path != null && (path.contains("/Login/") || path.contains("/CreateAccount/"))) {
            String loginUrl = prefs.getString("LoginUrl", "");
            Intent myIntent = new Intent(this, DisplayUrl.class);
            myIntent.putExtra("url", "https://" + siteUrl + loginUrl);
            if (path.contains("/CreateAccount/")) {
                myIntent.putExtra("title", getString(R.string.create_account));
            } else {
                myIntent.putExtra("title", getString(R.string.login));
            }
            startActivity(myIntent);
            return true;
        }
        // A balance purchase link opens the Balance activity in place of the page.
        if (path != null && path.contains("/BuyBalance/")) {
            startActivity(new Intent(this, Balance.class));
            return true;
        }
        // Anything unmatched is loaded explicitly in this WebView before returning false.
        internetWindow.loadUrl(uri.toString());
        return false;
    }
}
