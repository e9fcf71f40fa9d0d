/*
 * Checks how TermsAndConditions routes links tapped in its WebView. tap() calls the
 * WebViewClient's shouldOverrideUrlLoading directly and idles the main looper; each test then
 * reads the returned boolean, the next started intent and the page's last loaded URL. A false
 * result means the client did not take the link over, though some such links still start a screen
 * or load a fallback. A true result goes with starting another app or screen. setUp resets StandIn
 * and opens a fresh screen for each test, and the @After check requires StandIn.cleartext() to be
 * empty.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsTest {
    /**
     * Set up fresh for each test; page is the screen's WebView, whose client does the routing.
     */
    private TermsAndConditions screen;
    private WebView page;

    @Before
    public void setUp() {
        StandIn.reset();
        screen = open(TermsAndConditions.class, "").get();
        page = screen.findViewById(R.id.wvInformation);
    }

    /** Taps a link on the terms page: returns whether the screen took it over from the WebView. */
    private boolean tap(String link) {
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        // Idling lets the dialogs and activity starts posted by the client appear before the test
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, so a second call sees the
        // following start or null.
        return shadowOf(screen).getNextStartedActivity();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void showsTheTermsPage() {
        assertEquals(screen.getString(R.string.theTerms), screen.getSupportActionBar().getTitle().toString());
        // The terms page is loaded from the site over https.
        assertEquals("https://localhost/about-m/terms", shadowOf(page).getLastLoadedUrl());

        // A plain http link on the site is left to the WebView: it is not overridden, it loads in
        // place, and no screen starts.
        assertFalse(tap("http://localhost/about-m/privacy"));
        assertEquals("http://localhost/about-m/privacy", shadowOf(page).getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void swishOpensThePaymentAppOrOffersToGetIt() {
        // Without the payment app installed, the screen asks for it and then opens its store page.
        assertTrue(tap("swish://paymentrequest?token=t1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.thirdPartyAppRequired), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=se.bankgirot.swish", started().getDataString());

        PackageInfo swish = new PackageInfo();
        swish.packageName = "se.bankgirot.swish";
        // Once the package is installed, the same kind of link is sent to that package with its
        // original URI.
        shadowOf(screen.getPackageManager()).installPackage(swish);
        assertTrue(tap("swish://paymentrequest?token=t2"));
        Intent app = started();
        assertEquals("se.bankgirot.swish", app.getPackage());
        assertEquals("swish://paymentrequest?token=t2", app.getDataString());
    }

    @Test
    public void storeAndMailLinksGoToTheirApps() {
        // Play store links become market: URIs that keep only the id; the jump parameter is
        // dropped.
        assertTrue(tap("https://play.google.com/store/apps/details?id=com.example.app&jump=true"));
        assertEquals("market://details?id=com.example.app", started().getDataString());

        // mailto becomes an ACTION_SEND intent with the address in EXTRA_EMAIL.
        assertTrue(tap("mailto:support@example.com"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void intentLinksOpenTheScreenThatTakesThemOrTheFallbackPage() {
        // The component named in the link is removed, so the intent resolves to this app's
        // MyAccount, even though tap returns false.
        assertFalse(tap("intent://com.selnevo.solaflex.myaccount#Intent;scheme=solaflex;"
                + "component=other.app/.Screen;end"));
        Intent intent = started();
        assertNull(intent.getComponent());
        assertEquals(MyAccount.class.getName(), screen.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // An intent that no app takes falls back to browser_fallback_url, which is decoded and
        // loaded in the WebView.
        assertFalse(tap("intent://nowhere#Intent;scheme=nothing;"
                + "S.browser_fallback_url=https%3A%2F%2Flocalhost%2Fabout-m%2Ffallback;end"));
        assertNull(started());
        assertEquals("https://localhost/about-m/fallback", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void receiptsOpenAsPdfAndJumpLinksInTheBrowser() {
        // Receipt URLs go to a chooser for a PDF viewer, while tap still returns false.
        assertFalse(tap("https://localhost/receipt/1001"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://localhost/receipt/1001", pdf.getDataString());

        // jump=true sends the page to the browser and finishes the screen.
        assertTrue(tap("https://localhost/offers?jump=true"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost/offers?jump=true", browser.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appLinksLeadBackIntoTheApp() {
        // The stored LoginUrl path is appended to the site address for the app/Login/ link.
        prefs().edit().putString("LoginUrl", "/mobile-page/activate-account-1").commit();

        assertTrue(tap("https://localhost/app/BackToApp/"));
        assertStarted(MainActivity.class, started());

        assertTrue(tap("https://localhost/app/Login/"));
        Intent login = started();
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost/mobile-page/activate-account-1", login.getStringExtra("url"));
        assertEquals(screen.getString(R.string.login), login.getStringExtra("title"));

        assertTrue(tap("https://localhost/app/CreateAccount/"));
        // Only the title is checked for CreateAccount.
        assertEquals(screen.getString(R.string.create_account), started().getStringExtra("title"));

        assertTrue(tap("https://localhost/app/BuyBalance/"));
        assertStarted(Balance.class, started());
    }

    @Test
    public void backOpensTheLoginPageWithoutTitle() {
        // Back opens the login page at the site root with no title extra, unlike the app/Login/
        // link, which sets one.
        screen.onBackPressed();
        Intent login = started();
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost", login.getStringExtra("url"));
        assertFalse(login.hasExtra("title"));
    }

    @Test
    public void offlineItSaysSoAndOkStartsTheApp() {
        offline();
        // offline() comes before the activity is built, so the alert appears during setup; this
        // screen is built without an intent.
        TermsAndConditions offline = org.robolectric.Robolectric.buildActivity(TermsAndConditions.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offline.getString(R.string.internetAccessRequired), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(offline));
    }
}
