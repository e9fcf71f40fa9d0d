package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Helpers for the screens' tests: the portal's links, what a list shows, started screens, dialogs and the scanner. */
final class Screens {
    private Screens() {
    }

    /** The intent a link starts, resolved the way DisplayUrl resolves intent: links (component and selector cleared), set to its screen. */
    static Intent resolve(String link) {
        try {
            // URI_INTENT_SCHEME reads the intent: form with extras; plain solaflex: links parse as
            // data.
            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With component and selector cleared, only intent filters can pick the screen, as for
            // a link from a page.
            intent.setComponent(null);
            intent.setSelector(null);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            assertNotNull("no activity takes " + intent, info);
            // The resolved class is set so start() can load it by name.
            return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } catch (URISyntaxException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen a portal link leads to. */
    static <T extends Activity> T open(String link) {
        return start(resolve(link));
    }

    /** Opens a screen from the portal's link for it (solaflex://com.selnevo.solaflex.NAME), with extras such as "B.skip=true;". */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String extras) {
        Intent intent = resolve("intent://com.selnevo.solaflex." + screen.getSimpleName().toLowerCase()
                + "#Intent;scheme=solaflex;" + extras + "end");
        // Fails if the lower-case name is routed to another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static Intent screen(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Starts the screen the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume before the screen is returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the app starts and returns its intent. */
    static Intent nextStarted(Activity activity) {
        // Peek while waiting so the intent is not consumed; get then removes it, so the next call
        // waits for a new one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.lvReaders);
    }

    /** Waits until the screen's list holds count rows. */
    static ListView waitForRows(Activity screen, int count) {
        ListView list = list(screen);
        // The adapter is null until the reply arrives, so both are checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Waits until the screen's list holds rows, once its reply is in, and returns the screen. */
    static <T extends Activity> T withRows(T screen) {
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    /** The visible texts of each row, joined by " | ", as the list's adapter draws them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** The rows of the screen's list, once its reply is in. */
    static List<String> rows(Activity screen) {
        return rows(list(withRows(screen)));
    }

    /** The text of view id in each row of the screen's list, once its reply is in. */
    static List<String> rows(Activity screen, int id) {
        ListView list = list(withRows(screen));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    private static String texts(View view) {
        // A hidden view and all its children count as empty text.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Empty texts are dropped, so hidden or blank fields add no extra " | ".
                if (!text.isEmpty())
                    parts.add(text);
            }
        }
        return String.join(" | ", parts);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps row position, as a user would. */
    static void tap(ListView list, int position) {
        // The row is built by the adapter, so a position off screen can be tapped.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        // Runs work the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity screen, int position) {
        tap(list(screen), position);
    }

    private static AlertDialog seen;

    /** Waits for an android.app.AlertDialog that the last call did not return. */
    static AlertDialog nextAlert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != seen);
        // Remembered so the next call waits for a newer dialog instead of returning this one
        // again.
        return seen = ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Dialog seenCompat;

    /** Waits for an androidx AlertDialog with a message (the progress dialog has none) not returned before. */
    static androidx.appcompat.app.AlertDialog nextAppCompatAlert() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == seenCompat || !(dialog instanceof androidx.appcompat.app.AlertDialog))
                return false;
            TextView message = dialog.findViewById(android.R.id.message);
            // A progress dialog has no message text, so it is passed over.
            return message != null && message.getText().length() > 0;
        });
        return (androidx.appcompat.app.AlertDialog) (seenCompat = ShadowDialog.getLatestDialog());
    }

    /** Waits for an android.app.AlertDialog with this title (null: none) to show and returns it. */
    static AlertDialog waitForDialog(String title) {
        waitFor(() -> dialogTitled(title) != null);
        return dialogTitled(title);
    }

    static AlertDialog dialogTitled(String title) {
        // A null title and an empty one match each other.
        return showing(dialog -> Objects.toString(shadowOf(dialog).getTitle(), "").equals(Objects.toString(title, "")));
    }

    /** The first showing android.app.AlertDialog that matches, or null. */
    static AlertDialog showing(Predicate<AlertDialog> which) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && which.test((AlertDialog) dialog))
                return (AlertDialog) dialog;
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        // Null when the dialog has no message.
        return Objects.toString(shadowOf(dialog).getMessage(), null);
    }

    static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The dialog's title and message, as "title / message". */
    static String text(AlertDialog dialog) {
        // A missing title or message shows as "null".
        return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
    }

    static void assertAlert(String title, String message, AlertDialog dialog) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen opens ScanQRCode, then gives the screen the result it sets for a QR code holding text (Type 7). */
    static void scanText(Activity activity, String text) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && ScanQRCode.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries Type 7 and the text, as this helper's comment gives for a text QR
        // code.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, new Intent().putExtra("Type", 7).putExtra("Text", text));
    }

    /** Another result for the scanner the screen opened last (results are keyed by the scanner's intent). */
    static void scannedAgain(Activity activity, Intent result) {
        // A new intent for ScanQRCode matches the one the screen started, so the result reaches
        // the same handler.
        shadowOf(activity).receiveResult(new Intent(activity, ScanQRCode.class), Activity.RESULT_OK, result);
    }

    /** The contrast ratio of two colours (WCAG): 1 for the same colour, 21 for black on white. */
    static double contrast(int color, int background) {
        double a = Color.luminance(color), b = Color.luminance(background);
        // Black on white: luminances 1 and 0 give (1 + 0.05) / (0 + 0.05) = 21.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Takes the phone off the internet. */
    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info the app sees itself offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
