/*
 * Builds MainActivity under Robolectric, waits until it starts another activity, then builds
 * DisplayUrl from that same intent and prints the action bar title, the URL the WebView loaded
 * last and the text of each side-menu row. The wait goes through StandIn.waitFor, which idles the
 * main looper and polls for up to 15 seconds, because a peek made right after setup may still find
 * nothing started.
 */
package com.selnevo.solaflex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.activities.DisplayUrl;
import com.selnevo.solaflex.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, run by tools/start.sh (not part of the test suite): MainActivity under Robolectric
 * against the stand-in site, following into DisplayUrl, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        StandIn.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        System.out.println("MainActivity opened " + next.getComponent().getShortClassName());

        // DisplayUrl is built from MainActivity's own intent, extras included, so the title and
        // URL printed are the ones the app would show.
        DisplayUrl portal = Robolectric.buildActivity(DisplayUrl.class, next).setup().get();
        WebView page = portal.findViewById(R.id.wvInformation);
        System.out.println("Title:     " + portal.getSupportActionBar().getTitle());
        System.out.println("Page URL:  " + shadowOf(page).getLastLoadedUrl());
        ListView menu = portal.findViewById(R.id.slideMenuList);
        ListAdapter items = menu.getAdapter();
        System.out.println("Side menu:");
        // A null adapter ends the loop at once and only the heading is printed; each row view is
        // inflated afresh with a null convertView before its product text is read.
        for (int i = 0; items != null && i < items.getCount(); i++) {
            TextView item = items.getView(i, null, menu).findViewById(R.id.product);
            System.out.println("  - " + item.getText());
        }
    }
}
