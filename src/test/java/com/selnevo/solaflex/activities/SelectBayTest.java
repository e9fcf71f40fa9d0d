/*
 * Drives the SelectBay screen under Robolectric from the bay list to a finished wash. It checks
 * what the list and the status dialog show, which requests StandIn records, and which screen
 * follows. The static helpers build on each other: openBays opens the reader-group link, startBay
 * answers Yes for Bay 1, statusRows polls the status dialog for a row count, and startedBay chains
 * them for tests that begin with a running wash. Timed updates are reached by advancing the main
 * looper's clock rather than by real waiting. StandIn is reset before each test, and after each
 * one StandIn.cleartext() must be an empty list.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectBayTest {
    /**
     * Android intent URI: the i. prefix makes readergroup an int extra of 1, which reappears as
     * readergroup=1 in the rooms request that the first test checks.
     */
    static final String LINK = "intent://com.selnevo.solaflex.selectbay#Intent;scheme=solaflex;i.readergroup=1;end";

    @Before
    public void setUp() {
        // StandIn keeps static state, so it is reset before every test; otherwise
        // receivedContaining could match a request left by an earlier test.
        StandIn.reset();
    }

    static SelectBay openBays() {
        // Every test that needs the bay list goes through this, so the list is always the one for
        // reader group 1.
        return withRows(open(LINK));
    }

    /** Taps Bay 1 and answers Yes to the question whether the user is there. */
    static void startBay(SelectBay activity) {
        // Position 0 is Bay 1; the title check proves the tap reached the confirmation question
        // and not the busy message that position 1 gives.
        tap(activity, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you at Bay 1?", shadowOf(question).getTitle().toString());
        // The positive button is the Yes answer, and it sends the startreader request for device
        // bay1 that the callers look for.
        click(question, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the status dialog to show the given number of rows, and returns them. */
    static List<String> statusRows(int count) {
        // Polls because the rows only appear after the reply comes back. Both the list and its
        // size must match, so a latest dialog without lvStatus, such as an alert, keeps the wait
        // going instead of failing.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus) != null
                && rows(ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus)).size() == count);
        // Reads the rows again from the latest dialog, which at this point holds exactly count
        // rows.
        return rows(ShadowDialog.getLatestDialog().findViewById(R.id.lvStatus));
    }

    /** Anna starts Bay 1; the status dialog shows its first rows. */
    static SelectBay startedBay() {
        logIn(ANNA);
        SelectBay activity = openBays();
        startBay(activity);
        // Three rows (bay name, start time, balance at start) mark the wash as running before the
        // caller acts on it.
        statusRows(3);
        return activity;
    }

    @After
    public void sentOverHttpsAlone() {
        // Any entry in StandIn.cleartext() fails the test here, even when all of the test's own
        // asserts passed.
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void startFollowAndFinishABay() throws Exception {
        logIn(ANNA);
        SelectBay activity = openBays();
        ListView bays = list(activity);
        assertEquals(List.of("Bay 1", "Bay 2", "Bay 3 (large)"), rows(bays));
        // Row 1 (Bay 2) is drawn disabled; busyBaysAreNotStarted taps that same row to get the
        // equipmentBusy message.
        assertFalse(bays.getAdapter().getView(1, null, bays).findViewById(R.id.product).isEnabled());
        // The list request carries the logged-in number, so logIn must come before openBays for
        // this URL to match.
        assertTrue(receivedContaining("/api/solapp.php?resource=rooms&json=true&readergroup=1&mobile=" + ANNA
                + "&ordergen=1&startorstopdevice=2"));

        startBay(activity);
        List<String> started = statusRows(3);
        assertEquals("Bay 1", started.get(0));
        // The start time depends on the clock, so only its HH:MM shape is checked.
        assertTrue(started.get(1).matches("Started \\| \\d\\d:\\d\\d"));
        assertEquals("Balance at start | 250 kr", started.get(2));
        Dialog status = ShadowDialog.getLatestDialog();
        // OK is hidden while the wash runs; it is only clicked further down, after Finish.
        assertEquals(View.GONE, status.findViewById(R.id.bOk).getVisibility());
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=bay1"));

        // The site asks for updates (UpdateSelectBayDialog 1): five minutes on, the dialog shows the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The update adds a fourth row at index 3, after the three start rows; its time is again
        // only checked for shape.
        assertTrue(statusRows(4).get(3).matches("Status: 1 minute \\| \\d\\d:\\d\\d"));
        status = ShadowDialog.getLatestDialog();
        // The update names both readers, bay1 to start and bay1stop to finish; the finish request
        // below names the same pair.
        assertTrue(receivedContaining("resource=updatebaystatus&mobile=" + ANNA + "&startreader=bay1&finishreader=bay1stop&blocking=true"));

        status.findViewById(R.id.bFinish).performClick();
        // Finish adds three rows: the end time, the amount used and the new balance, seven rows in
        // all.
        List<String> finished = statusRows(7);
        assertTrue(finished.get(4).matches("Ended \\| \\d\\d:\\d\\d"));
        // 250 kr at start minus 5 kr used gives the 245 kr new balance.
        assertEquals(List.of("Used | 5 kr", "New balance | 245 kr"), finished.subList(5, 7));
        status = ShadowDialog.getLatestDialog();
        // Finish is hidden once the wash has ended, so a second finish is not offered from this
        // dialog.
        assertEquals(View.GONE, status.findViewById(R.id.bFinish).getVisibility());
        assertTrue(receivedContaining("resource=finishreader&finishreader=bay1stop&mobile=" + ANNA + "&startreader=bay1&json=true"));

        status.findViewById(R.id.bOk).performClick();
        assertStarted(MainActivity.class, nextStarted(activity));
        // A fresh list shows Bay 1 enabled again, so the finished wash freed the bay for the next
        // start.
        ListView again = list(openBays());
        assertTrue(again.getAdapter().getView(0, null, again).findViewById(R.id.product).isEnabled());
    }

    @Test
    public void busyBaysAreNotStarted() throws Exception {
        logIn(ANNA);
        SelectBay activity = openBays();

        // Position 1 is the busy Bay 2, so the tap shows the equipmentBusy message instead of the
        // question.
        tap(activity, 1);
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.equipmentBusy), shadowOf(busy).getMessage().toString());
        click(busy, DialogInterface.BUTTON_POSITIVE);

        // Another customer takes Bay 1 while the list is shown: the site refuses the start.
        StandIn.call("/api/mobile.php?resource=startreader&mobile=46707654321&device=bay1");
        // The list still shows Bay 1 as free, so the Yes answer sends the start, and the refusal
        // only comes back in its reply.
        startBay(activity);
        // Waits because the Not started alert follows the reply to the start request.
        waitFor(() -> "Not started".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bay 1 is in use.", shadowOf(refused).getMessage().toString());
        click(refused, DialogInterface.BUTTON_POSITIVE);
        // After a refused start the screen goes to MainActivity instead of opening a status
        // dialog.
        assertStarted(MainActivity.class, nextStarted(activity));
    }

    @Test
    public void finishingAWashFinishedElsewhereSaysSo() throws Exception {
        SelectBay activity = startedBay();
        Dialog status = ShadowDialog.getLatestDialog();

        // Finishing the same wash directly through StandIn makes the click below the second finish
        // for bay1stop.
        StandIn.call("/api/mobile.php?resource=finishreader&finishreader=bay1stop&mobile=" + ANNA + "&startreader=bay1&json=true");
        status.findViewById(R.id.bFinish).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().equals(activity.getString(R.string.select_bay_already_finished)));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Dismissing the already-finished alert starts no screen, unlike the OK button of the
        // status dialog.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aWashFinishedElsewhereEndsTheFollowingOnce() throws Exception {
        SelectBay activity = startedBay();

        StandIn.call("/api/mobile.php?resource=finishreader&finishreader=bay1stop&mobile=" + ANNA + "&startreader=bay1&json=true");
        // The next scheduled update, five minutes on, finds the wash ended elsewhere.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertStarted(MainActivity.class, nextStarted(activity));
        // Once the first start has been taken, none is left: the ended wash leads to only one
        // MainActivity start, and the status dialog is closed.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishingWithoutAReadableReplySaysItFailed() throws Exception {
        SelectBay activity = startedBay();

        // Sets StandIn up so that the finishreader reply comes back as plain text.
        StandIn.call("/stand-in/break?resource=finishreader&reply=text");
        ShadowDialog.getLatestDialog().findViewById(R.id.bFinish).performClick();
        // The alert carries the connectionFailed title with the message for a failed finish.
        assertAlert(activity.getString(R.string.connectionFailed), activity.getString(R.string.select_bay_failed_finishing),
                waitForDialog(activity.getString(R.string.connectionFailed)));
    }

    @Test
    public void withoutInternetOrLoginNothingStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The current network is kept so it can be put back for the second half; a null active
        // network makes the app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opened through open, not openBays, since no list rows come without internet.
        SelectBay offline = open(LINK);
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.internetAccessRequiredForTask), shadowOf(noInternet).getTitle().toString());
        click(noInternet, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(offline));

        // With the network restored but no logIn, the bay list opens yet a bay tap asks for a
        // login first.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SelectBay activity = openBays();
        tap(activity, 0);
        AlertDialog notLoggedIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.not_logged_in), shadowOf(notLoggedIn).getTitle().toString());
        // The negative button leads to login, which opens DisplayUrl at the site root.
        click(notLoggedIn, DialogInterface.BUTTON_NEGATIVE);
        Intent login = nextStarted(activity);
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost", login.getStringExtra("url"));
        // Neither the offline case nor the missing login sent a startreader request.
        assertFalse(receivedContaining("startreader"));
    }
}
