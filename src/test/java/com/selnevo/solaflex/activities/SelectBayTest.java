package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.StandIn.receivedContaining;
import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectBayTest {
    static final String ANNA = "46701234567";
    static final String LINK = "intent://com.selnevo.solaflex.selectbay#Intent;scheme=solaflex;i.readergroup=1;end";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** The portal's intent link, resolved the way DisplayUrl does. */
    public static Intent portalLink(String link) throws Exception {
        Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The texts of each row as the list shows them, the row's texts joined by "|". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty())
                all.append(all.length() > 0 ? "|" : "").append(text);
        }
        return all.toString();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SelectBay openBays() throws Exception {
        SelectBay activity = Robolectric.buildActivity(SelectBay.class, portalLink(LINK)).setup().get();
        ListView bays = activity.findViewById(R.id.lvReaders);
        waitFor(() -> bays.getAdapter().getCount() > 0);
        return activity;
    }

    /** Taps Bay 1 and answers Yes to the question whether the user is there. */
    static void startBay(SelectBay activity) {
        shadowOf((ListView) activity.findViewById(R.id.lvReaders)).performItemClick(0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you at Bay 1?", shadowOf(question).getTitle().toString());
        click(question, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the status dialog to show the given number of rows, and returns them. */
    static List<String> statusRows(int count) {
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus) != null
                && rows(ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus)).size() == count);
        return rows(ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus));
    }

    @Test
    public void startFollowAndFinishABay() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        SelectBay activity = openBays();
        ListView bays = activity.findViewById(R.id.lvReaders);
        assertEquals(List.of("Bay 1", "Bay 2", "Bay 3 (large)"), rows(bays));
        assertFalse(bays.getAdapter().getView(1, null, bays).findViewById(R.id.product).isEnabled());
        assertTrue(receivedContaining("/api/solapp.php?resource=rooms&json=true&readergroup=1&mobile=" + ANNA
                + "&ordergen=1&startorstopdevice=2"));

        startBay(activity);
        List<String> started = statusRows(3);
        assertEquals("Bay 1", started.get(0));
        assertTrue(started.get(1).matches("Started\\|\\d\\d:\\d\\d"));
        assertEquals("Balance at start|250 kr", started.get(2));
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, status.findViewById(R.id.bOk).getVisibility());
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=bay1"));

        // The site asks for updates (UpdateSelectBayDialog 1): five minutes on, the dialog shows the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(statusRows(4).get(3).matches("Status: 1 minute\\|\\d\\d:\\d\\d"));
        status = ShadowDialog.getLatestDialog();
        assertTrue(receivedContaining("resource=updatebaystatus&mobile=" + ANNA + "&startreader=bay1&finishreader=bay1stop&blocking=true"));

        status.findViewById(R.id.bFinish).performClick();
        List<String> finished = statusRows(7);
        assertTrue(finished.get(4).matches("Ended\\|\\d\\d:\\d\\d"));
        assertEquals(List.of("Used|5 kr", "New balance|245 kr"), finished.subList(5, 7));
        status = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, status.findViewById(R.id.bFinish).getVisibility());
        assertTrue(receivedContaining("resource=finishreader&finishreader=bay1stop&mobile=" + ANNA + "&startreader=bay1&json=true"));

        status.findViewById(R.id.bOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ListView again = openBays().findViewById(R.id.lvReaders);
        assertTrue(again.getAdapter().getView(0, null, again).findViewById(R.id.product).isEnabled());
    }

    @Test
    public void busyBaysAreNotStarted() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        SelectBay activity = openBays();

        shadowOf((ListView) activity.findViewById(R.id.lvReaders)).performItemClick(1);
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.equipmentBusy), shadowOf(busy).getMessage().toString());
        click(busy, DialogInterface.BUTTON_POSITIVE);

        // Another customer takes Bay 1 while the list is shown: the site refuses the start.
        StandIn.call("/api/mobile.php?resource=startreader&mobile=46707654321&device=bay1");
        startBay(activity);
        waitFor(() -> "Not started".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bay 1 is in use.", shadowOf(refused).getMessage().toString());
        click(refused, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishingAWashFinishedElsewhereSaysSo() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        SelectBay activity = openBays();
        startBay(activity);
        statusRows(3);
        Dialog status = ShadowDialog.getLatestDialog();

        StandIn.call("/api/mobile.php?resource=finishreader&finishreader=bay1stop&mobile=" + ANNA + "&startreader=bay1&json=true");
        status.findViewById(R.id.bFinish).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().equals(activity.getString(R.string.select_bay_already_finished)));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void withoutInternetOrLoginNothingStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SelectBay offline = Robolectric.buildActivity(SelectBay.class, portalLink(LINK)).setup().get();
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.internetAccessRequiredForTask), shadowOf(noInternet).getTitle().toString());
        click(noInternet, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SelectBay activity = openBays();
        shadowOf((ListView) activity.findViewById(R.id.lvReaders)).performItemClick(0);
        AlertDialog notLoggedIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.not_logged_in), shadowOf(notLoggedIn).getTitle().toString());
        click(notLoggedIn, DialogInterface.BUTTON_NEGATIVE);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayUrl.class.getName(), login.getComponent().getClassName());
        assertEquals("http://localhost", login.getStringExtra("url"));
        assertFalse(receivedContaining("startreader"));
    }
}
