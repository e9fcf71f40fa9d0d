package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnevo.solaflex.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the wash screens' tests: the portal's links, the scan result and the dialogs. */
final class Wash {
    static final String ANNA = "46701234567";
    static final String ERIK = "46707654321";
    static final String FRIDA = "46705550101";
    static final String GUSTAV = "46705550102";
    static final String HANNA = "46705550103";
    static final String PROGRAMS_LINK = "intent://com.selnevo.solaflex.washprograms#Intent;scheme=solaflex;S.title=Wash%20programs;end";

    private Wash() {
    }

    static void login(String mobile) {
        StandIn.prefs().edit().putString("number", mobile).commit();
    }

    /** Opens a portal link the way DisplayUrl does: resolved by intent filter, its component cleared. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(String link) {
        try {
            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog seen;

    /** Waits for an android.app.AlertDialog that the last call did not return. */
    static AlertDialog nextAlert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != seen);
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
            return message != null && message.getText().length() > 0;
        });
        return (androidx.appcompat.app.AlertDialog) (seenCompat = ShadowDialog.getLatestDialog());
    }

    static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void assertAlert(String title, String message, AlertDialog dialog) {
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the screen the result ScanQRCode sets for a QR code holding text (Type 7). */
    static void scanText(Activity activity, String text) {
        scanned(activity, new Intent().putExtra("Type", 7).putExtra("Text", text));
    }

    /** Waits until the screen opens ScanQRCode, then gives the screen the result ScanQRCode sets. */
    static void scanned(Activity activity, Intent result) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null && ScanQRCode.class.getName()
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, result);
    }

    /** Another result for the scanner the screen opened last (results are keyed by the scanner's intent). */
    static void scannedAgain(Activity activity, Intent result) {
        shadowOf(activity).receiveResult(new Intent(activity, ScanQRCode.class), Activity.RESULT_OK, result);
    }

    static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
