package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the balance and payment screens' tests: what a list shows, dialogs, started screens. */
final class PaymentJobs {
    static final String ANNA = "46701234567";
    static final String SWISH_PACKAGE = "se.bankgirot.swish";

    private PaymentJobs() {
    }

    static void logIn(String number) {
        StandIn.prefs().edit().putString("number", number).apply();
    }

    /** Puts the Swish app on the phone. */
    static void installSwish() {
        PackageInfo info = new PackageInfo();
        info.packageName = SWISH_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SWISH_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvReaders);
    }

    /** Waits until the screen's list holds count rows. */
    static ListView waitForRows(Activity activity, int count) {
        ListView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The visible texts of each row, joined by " | ", as the list's adapter draws them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty())
                    parts.add(text);
            }
        }
        return String.join(" | ", parts);
    }

    /** Taps row position, as a user would. */
    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts and returns its intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Waits for an AlertDialog of the platform with this title (null: none) to show and returns it. */
    static AlertDialog waitForDialog(String title) {
        waitFor(() -> dialogTitled(title) != null);
        return dialogTitled(title);
    }

    static AlertDialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence shown = shadowOf((AlertDialog) dialog).getTitle();
                String text = shown == null ? "" : shown.toString();
                if (text.equals(title == null ? "" : title))
                    return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock of the main thread run on, for the screens' delayed work. */
    static void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static long count(String part) {
        return StandIn.received().stream().filter(r -> r.contains(part)).count();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
