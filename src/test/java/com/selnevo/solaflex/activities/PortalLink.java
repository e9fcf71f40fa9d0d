package com.selnevo.solaflex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.selnevo.solaflex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The way the portal reaches screens that no Java code starts: a page's intent: link, through DisplayUrl. */
final class PortalLink {
    private PortalLink() {
    }

    /** Opens the portal at a page, follows a link on it as the WebView hands it over, and returns the intent started. */
    static Intent follow(String link) {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), DisplayUrl.class)
                .putExtra("url", "https://localhost/app-menu/account").putExtra("title", "Account");
        DisplayUrl portal = Robolectric.buildActivity(DisplayUrl.class, page).setup().get();
        WebView web = portal.findViewById(R.id.wvInformation);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent started = shadowOf(portal).getNextStartedActivity();
        assertNotNull("the portal started nothing for " + link, started);
        return started;
    }

    /** Follows the portal's intent: link for a screen (solaflex://com.selnevo.solaflex.NAME) and starts the screen it resolves to. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = follow("intent://com.selnevo.solaflex." + screen.getSimpleName().toLowerCase()
                + "#Intent;scheme=solaflex;end");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + intent, info);
        assertEquals(screen.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
