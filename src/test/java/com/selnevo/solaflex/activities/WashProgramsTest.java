/*
 * Robolectric tests for the wash-programs list, opened from the portal link whose title extra
 * becomes the action-bar title. The tap helper opens the list, waits for its four rows and taps
 * one. Each test then follows one path, asserting the dialogs shown and the requests received:
 * scanning a QR code, a direct start, a start as staff, a company order reference, the
 * licence-plate question, scans with no device, an unknown device, and the refusals. As in the
 * other screens' tests, each test starts from StandIn.reset() and must send nothing over
 * cleartext.
 */
package com.selnevo.solaflex.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WashProgramsTest {
    /**
     * The %20 in the title extra decodes to the "Wash programs" title asserted on the action bar.
     */
    static final String PROGRAMS_LINK = "intent://com.selnevo.solaflex.washprograms#Intent;scheme=solaflex;S.title=Wash%20programs;end";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Opens the programs from the portal's link, waits for the list and taps a program. */
    static WashPrograms tap(int position) {
        WashPrograms activity = open(PROGRAMS_LINK);
        // The class name must be written out, because this class's own static tap(int) shadows the
        // statically imported Screens.tap.
        Screens.tap(waitForRows(activity, 4), position);
        return activity;
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void listsProgramsAndStartsTheWashWhoseQrCodeIsScanned() {
        logIn(ANNA);
        WashPrograms activity = open(PROGRAMS_LINK);
        ListView list = waitForRows(activity, 4);
        // This fills the ListView's child rows so getChildAt can read them.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);

        assertEquals("Wash programs", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Basic wash", text(row, R.id.tvWashProgramName));
        assertEquals("Your price: 89 kr", text(row, R.id.tvWashProgramPriceLeft));
        // The regular price is written without a space before "kr", unlike the line for your
        // price.
        assertEquals("(Regular price: 99kr)", text(row, R.id.tvWashProgramPriceRight));
        // The description lines come joined by a newline.
        assertEquals("Shampoo and rinse\nAir dry", text(row, R.id.tvWashProgramDescription));
        // The fourth row shows only "49 kr", without the "Your price:" prefix.
        assertEquals("49 kr", text(list.getChildAt(3), R.id.tvWashProgramPriceLeft));

        shadowOf(list).performItemClick(0);
        AlertDialog question = nextAlert();
        assertEquals("Scan the QR code at the wash entrance?", shadowOf(question).getMessage().toString());
        // Accepting the question leads to the scanner, so the scan below answers it.
        click(question, BUTTON_POSITIVE);
        scanText(activity, "WASH-1");
        AlertDialog started = nextAlert();
        assertAlert("Wash started", "Basic wash has started in Wash hall 1. New balance: 161 kr.", started);
        click(started, BUTTON_POSITIVE);

        Intent page = nextStarted(activity);
        assertStarted(DisplayUrl.class, page);
        // After the wash starts, the positive button opens the wash-activated page over HTTPS
        // rather than returning to MainActivity.
        assertEquals("https://localhost/about-m/wash-activated/", page.getStringExtra("url"));
        assertEquals("Wash activated", page.getStringExtra("title"));
        // The list request asks for options and JSON with iwash=false.
        assertTrue(receivedContaining("/api/mobile.php?resource=washprograms&options=true&mobile=" + ANNA + "&iwash=false&json=true"));
        assertTrue(receivedContaining("resource=updateevent&mobile=" + ANNA + "&event=8101&json=true"));
        // The log message is sent before the scan, and its text is compared exactly as it stands.
        assertTrue(receivedContaining("resource=simplelogging&mobile=" + ANNA + "&message=Ska_skanna_QR-kod"));
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=WASH-1"));
    }

    @Test
    public void startDirectlyAsksAndStartsTheSitesDevice() {
        logIn(HANNA);
        // Program 1 for this customer is started directly. The question carries
        // debit_your_account, and the start uses WASH-1 with no scan at all.
        WashPrograms activity = tap(1);

        AlertDialog question = nextAlert();
        assertAlert("Are you at the wash?", activity.getString(R.string.debit_your_account), question);
        click(question, BUTTON_POSITIVE);
        AlertDialog started = nextAlert();
        assertAlert("Wash started", "Premium wash has started in Wash hall 1. New balance: 71 kr.", started);
        click(started, BUTTON_POSITIVE);

        assertStarted(MainActivity.class, nextStarted(activity));
        assertTrue(receivedContaining("resource=startreader&mobile=" + HANNA + "&device=WASH-1"));
    }

    @Test
    public void anAdminStartsTheWashAsStaff() {
        logIn(ANNA);
        // An aclgroup of "1" makes the screen ask whether to start as staff or as a paying
        // customer.
        prefs().edit().putString("aclgroup", "1").commit();
        tap(0);

        AlertDialog question = nextAlert();
        assertAlert("You are logged in as an administrator", "Start the wash as staff, or as a paying customer?", question);
        assertEquals("As staff", question.getButton(BUTTON_NEGATIVE).getText().toString());
        // The negative button is the one labelled "As staff", and it still starts the same reader
        // under the logged-in number.
        click(question, BUTTON_NEGATIVE);

        assertEquals("Wash started", shadowOf(nextAlert()).getTitle().toString());
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=WASH-1"));
    }

    @Test
    public void aCompanyDriverChoosesWhoPaysAndScans() {
        logIn(GUSTAV);
        WashPrograms activity = tap(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Order reference", text(dialog.getWindow().getDecorView(), R.id.OrderReferenceDialogTitle));
        // The order-reference dialog has a department Spinner whose first entry is "Fleet
        // services".
        Spinner departments = dialog.findViewById(R.id.OrderReferenceDialogSpinner);
        assertEquals("Fleet services", departments.getAdapter().getItem(0));
        departments.setSelection(1);
        // The Spinner delivers its selection through the main looper, so idling it lets index 1
        // take effect before the button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.OrderReferenceDialogButton).performClick();
        // After the order reference, the same scan question as in the first test follows and is
        // accepted.
        click(nextAlert(), BUTTON_POSITIVE);
        scanText(activity, "WASH-1");

        // The start is billed to "Home care", the department chosen at index 1.
        assertEquals("Basic wash has started in Wash hall 1, billed to Home care.",
                shadowOf(nextAlert()).getMessage().toString());
        assertTrue(receivedContaining("resource=updateevent&mobile=" + GUSTAV + "&event=8101&json=true&hexcode=D3B4"));
        // Both the event update and the start carry the hexcode D3B4 tied to that choice, and the
        // start uses it in place of mobile.
        assertTrue(receivedContaining("resource=startreader&hexcode=D3B4&device=WASH-1"));
    }

    @Test
    public void declinedQrLeadsToTheLicencePlateQuestion() {
        logIn(ANNA);
        WashPrograms activity = tap(0);

        // Declining the QR scan leads to the licence-plate question rather than back to the list.
        click(nextAlert(), BUTTON_NEGATIVE);
        AlertDialog lpr = nextAlert();
        assertEquals("Let the camera read your licence plate next time?", shadowOf(lpr).getMessage().toString());
        click(lpr, BUTTON_POSITIVE);

        Intent page = nextStarted(activity);
        assertEquals("https://localhost/about-m/licence-plate/", page.getStringExtra("url"));
        assertEquals("Licence plate", page.getStringExtra("title"));
    }

    @Test
    public void scanResultsWithoutADeviceShowTheirPageOrInvalidQr() {
        logIn(ANNA);
        WashPrograms activity = tap(0);
        click(nextAlert(), BUTTON_POSITIVE);

        // An empty scan text and a missing result Intent both show "Invalid QR code". Each one
        // logs its own message, and those messages are encoded differently.
        scanText(activity, "");
        assertAlert("Invalid QR code", activity.getString(R.string.somethingWrong), nextAlert());
        // The log request is awaited because it can arrive after the dialog has shown.
        waitFor(() -> receivedContaining("message=Skanning_klar.Resultat_saknar_text."));
        scannedAgain(activity, null);
        assertAlert("Invalid QR code", activity.getString(R.string.somethingWrong), nextAlert());
        waitFor(() -> receivedContaining("message=Skanning+klar%2C+intent+saknas."));
        // For a Type 8 result, the page opened is the one in UrlDisplayValue, titled by Url_Title,
        // while Url and UrlRawValue are left empty.
        scannedAgain(activity, new Intent().putExtra("Type", 8).putExtra("Url", "").putExtra("UrlDisplayValue", "https://localhost/offer")
                .putExtra("UrlRawValue", "").putExtra("Url_Title", "Offer"));
        Intent page = nextStarted(activity);
        assertEquals("https://localhost/offer", page.getStringExtra("url"));
        assertEquals("Offer", page.getStringExtra("title"));
        // None of these three scans reached the reader.
        assertFalse(receivedContaining("resource=startreader"));
    }

    @Test
    public void aScannedDeviceTheSiteDoesNotKnowShowsTheSitesRefusal() {
        logIn(ANNA);
        WashPrograms activity = tap(1);
        click(nextAlert(), BUTTON_POSITIVE);

        scanText(activity, "GATE-77");
        assertAlert("Unknown equipment", "There is no equipment with number GATE-77.", nextAlert());
        // The unknown device is still sent to startreader, and the refusal text is the site's
        // reply.
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=GATE-77"));
    }

    @Test
    public void unknownUserClosedProgramGuestAndOfflineGetTheirDialogs() {
        logIn("46700000000");
        // For a number the site has no account for, the dialog appears as soon as the list opens,
        // before any tap.
        WashPrograms unknown = open(PROGRAMS_LINK);
        AlertDialog dialog = nextAlert();
        assertAlert("Unknown user", "There is no account for 46700000000.", dialog);
        click(dialog, BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(unknown));

        logIn(ANNA);
        // Program 3 fails its event update and returns to MainActivity.
        WashPrograms closed = tap(3);
        assertAlert("Technical problems", closed.getString(R.string.updateEventFailed), dialog = nextAlert());
        click(dialog, BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(closed));

        logIn("");
        WashPrograms guest = tap(0);
        dialog = nextAlert();
        assertEquals("You are not logged in", shadowOf(dialog).getTitle().toString());
        click(dialog, BUTTON_NEGATIVE);
        Intent login = nextStarted(guest);
        assertEquals("https://localhost", login.getStringExtra("url"));
        assertEquals(guest.getString(R.string.login), login.getStringExtra("title"));

        // A second reset empties received(), so the check below sees only what the offline open
        // sent.
        StandIn.reset();
        offline();
        WashPrograms offline = open(PROGRAMS_LINK);
        assertAlert(offline.getString(R.string.internetAccessRequiredForTask), "Returning to the start page.", nextAlert());
        // Offline, the screen sends no request at all before returning to the start page.
        assertTrue(StandIn.received().isEmpty());
    }
}
