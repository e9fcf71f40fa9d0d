/*
 * Robolectric tests of DisplayUrl as the portal: its start page, side menu and message button, how
 * its WebViewClient routes links, and which origins its WebChromeClient lets read the location.
 * setUp registers token tok1 with the site, stores the same token and starts the portal from
 * MainActivityTest.startApp. follow calls shouldOverrideUrlLoading directly: true means the app
 * handled the link itself, false means the WebView loads it. next() takes started intents one at a
 * time, so each check reads the intent of the link just followed.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DisplayUrlTest {
    private DisplayUrl portal;
    private WebView webView;

    @Before
    public void setUp() {
        // Reset comes first, so the token registration below is the only request recorded before
        // the app starts.
        StandIn.reset();
        StandIn.call("/api/mobile.php?resource=updateapptoken&mobile=46701234567&token=tok1");
        // The token is kept both at the site and under FireBaseToken, and the start URL is
        // expected to end with apptoken/tok1.
        prefs().edit().putString("FireBaseToken", "tok1").apply();
        portal = start(MainActivityTest.startApp());
        webView = portal.findViewById(R.id.wvInformation);
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so calls in a row see starts in
        // order; null means nothing was started.
        return shadowOf(portal).getNextStartedActivity();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void portalShowsTheStartPageWithTheSitesTitleAndSideMenu() {
        // The start URL is the site plus /app-menu/start/, followed by the Header, phone,
        // appversion and apptoken pairs as path segments.
        assertEquals("https://localhost/app-menu/start/Header/0/phone/Android+15/appversion/7.4.7/apptoken/tok1",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("Sun and Wash", portal.getSupportActionBar().getTitle().toString());

        ListView menu = portal.findViewById(R.id.slideMenuList);
        assertEquals(3, menu.getAdapter().getCount());
        shadowOf(portal).clickMenuItem(R.id.slideMenuButton);
        assertEquals(View.VISIBLE, portal.findViewById(R.id.slideMenuLayout).getVisibility());

        // Item 0 opens Balance and item 2 opens ChangeSite; after a choice the menu layout is
        // hidden again.
        shadowOf(menu).performItemClick(0);
        assertStarted(Balance.class, next());
        shadowOf(menu).performItemClick(2);
        assertStarted(ChangeSite.class, next());
        assertEquals(View.GONE, portal.findViewById(R.id.slideMenuLayout).getVisibility());
    }

    @Test
    public void messagesButtonOpensTheNotificationLogOfTheStoredNumber() {
        shadowOf(portal).clickMenuItem(R.id.messageButton);

        assertEquals("https://localhost/mobile-page/notification-log/mobile/46701234567", next().getStringExtra("url"));
    }

    private boolean follow(String link) {
        // This is the client DisplayUrl installed on the WebView, so the test runs the app's own
        // routing.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void linksToTheAppOpenItsScreens() {
        assertTrue(follow("https://localhost/app-menu/BuyBalance/"));
        assertStarted(Balance.class, next());

        assertTrue(follow("https://localhost/app-menu/BackToApp/"));
        assertStarted(MainActivity.class, next());

        // Login and CreateAccount do not open new screen classes: they hand a mobile-page URL and
        // one of the app's title strings to the next activity.
        assertTrue(follow("https://localhost/app-menu/Login/"));
        Intent login = next();
        assertEquals("https://localhost/mobile-page/activate-account-1", login.getStringExtra("url"));
        assertEquals(portal.getString(R.string.login), login.getStringExtra("title"));
        assertTrue(follow("https://localhost/app-menu/CreateAccount/"));
        assertEquals(portal.getString(R.string.create_account), next().getStringExtra("title"));

        // RegisterMobile stores the number from the path. Followed by /Redirect/BuyBalance, the
        // link also opens Balance, even without the app-menu prefix.
        assertTrue(follow("https://localhost/app-menu/RegisterMobile/46709998877"));
        assertEquals("46709998877", prefs().getString("number", ""));
        assertTrue(follow("https://localhost/RegisterMobile/46701112233/Redirect/BuyBalance"));
        assertEquals("46701112233", prefs().getString("number", ""));
        assertStarted(Balance.class, next());

        assertTrue(follow("https://localhost/app-menu/ScanQR/"));
        // ScanQR starts ScanQRCode for a result, so it is read with
        // getNextStartedActivityForResult instead of next().
        ShadowActivity.IntentForResult scan = shadowOf(portal).getNextStartedActivityForResult();
        assertStarted(ScanQRCode.class, scan.intent);
    }

    @Test
    public void sideMenusScanAddsTheScannedTextToThePageShown() {
        // This page link returns false, so the WebView loads it and it becomes the page the
        // scanned text is added to.
        assertFalse(follow("https://localhost/mobile-page/wash-site/7"));
        shadowOf((ListView) portal.findViewById(R.id.slideMenuList)).performItemClick(1);

        // Example: page .../wash-site/7 and text ROOM-5 give .../wash-site/7/scanned/ROOM-5.
        scanText(portal, "ROOM-5");
        assertEquals("https://localhost/mobile-page/wash-site/7/scanned/ROOM-5", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksForOtherAppsAreHandedOn() {
        assertTrue(follow("tel:+46701234567"));
        assertEquals(Intent.ACTION_DIAL, next().getAction());

        assertTrue(follow("mailto:info@example.com"));
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // mailto: becomes ACTION_SEND with the address as the first EXTRA_EMAIL entry.
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(follow("https://play.google.com/store/apps"));
        assertEquals("market://details?", next().getData().toString());

        assertTrue(follow("swish://paymentrequest?token=abc"));
        // A link with a scheme the app does not route itself is handed on with that scheme
        // unchanged.
        assertEquals("swish", next().getData().getScheme());

        assertTrue(follow("https://localhost/docs/receipt/12.pdf"));
        // A .pdf link is wrapped in a viewer URL that carries the full page address in url=; the
        // intent is only checked, never followed.
        assertEquals(Uri.parse("http://docs.google.com/viewer?url=https://localhost/docs/receipt/12.pdf"), next().getData());

        assertTrue(follow("intent://com.selnevo.solaflex.myaccount#Intent;scheme=solaflex;end"));
        Intent screen = next();
        assertEquals(Uri.parse("solaflex://com.selnevo.solaflex.myaccount"), screen.getData());
        assertNull(screen.getComponent());

        assertTrue(follow("intent://nothing.here#Intent;scheme=none;S.browser_fallback_url=https%3A%2F%2Flocalhost%2Ffallback;end"));
        assertEquals("https://localhost/fallback", shadowOf(webView).getLastLoadedUrl());

        assertFalse(follow("https://localhost/some/page"));
        assertEquals("https://localhost/some/page", shadowOf(webView).getLastLoadedUrl());
        // Any other page of the site returns false and is loaded in the WebView without starting
        // an intent.
        assertNull(next());
    }

    @Test
    public void onlyTheSitesPagesGetTheLocation() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Map<String, Boolean> granted = new HashMap<>();
        // Each callback records the origin and the allow flag it was given.
        chrome.onGeolocationPermissionsShowPrompt("https://localhost/", (origin, allow, retain) -> granted.put(origin, allow));
        chrome.onGeolocationPermissionsShowPrompt("https://scanned.example/", (origin, allow, retain) -> granted.put(origin, allow));

        // The map matches only if both prompts were answered: true for the site's origin, false
        // for a foreign one.
        assertEquals(Map.of("https://localhost/", true, "https://scanned.example/", false), granted);
    }
}
