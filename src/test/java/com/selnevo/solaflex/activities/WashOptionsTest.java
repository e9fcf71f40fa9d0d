/*
 * Robolectric tests for the wash-options screen, opened from the portal's intent link for one
 * program. The helpers open the screen, wait for its three options to load and press Continue,
 * then give it a scanned device and read the dialog that follows. Each test checks the texts
 * shown, which dialog each site reply leads to, and which request paths were received. Every test
 * starts from StandIn.reset() and ends by asserting that no request went over cleartext.
 */
package com.selnevo.solaflex.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WashOptionsTest {

    @Before
    public void setUp() {
        // Reset clears the received requests, as WashProgramsTest shows by checking received()
        // right after it, so receivedContaining below only sees this test's traffic.
        StandIn.reset();
    }

    /**
     * Spaces become %20 and the price text is always " - 89 kr", whatever the program. For
     * example, link("Basic wash", 8101) carries S.name=Basic%20wash,
     * S.nameAndPrice=Basic%20wash%20-%2089%20kr and i.eventID=8101, which the screen shows as
     * "Basic wash - 89 kr".
     */
    static String link(String program, int eventID) {
        return "intent://com.selnevo.solaflex.washoptions#Intent;scheme=solaflex;S.name=" + program.replace(" ", "%20")
                + ";S.nameAndPrice=" + program.replace(" ", "%20") + "%20-%2089%20kr;i.eventID=" + eventID + ";end";
    }

    /** Opens the options for a program from the portal's link, waits for them and presses Continue. */
    static WashOptions openAndContinue(String program, int eventID) {
        WashOptions activity = open(link(program, eventID));
        ListView list = activity.findViewById(R.id.lvWashOptions);
        // The options load asynchronously, so Continue is only pressed once the adapter holds
        // exactly three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        activity.findViewById(R.id.bContinue).performClick();
        return activity;
    }

    /** Gives the screen a scanned device and returns the title and message of process.php's dialog. */
    static String scanAnswer(WashOptions activity, String device, boolean again) {
        // A first scan goes through scanText, and any later scan on the same screen goes through
        // scannedAgain with an Intent of Type 7 carrying the device as Text.
        if (again)
            scannedAgain(activity, new Intent().putExtra("Type", 7).putExtra("Text", device));
        else
            scanText(activity, device);
        // The title and message come back joined as "title / message", as in "Purchase completed /
        // The equipment has been started.".
        return text(nextAlert());
    }

    @After
    public void sentOverHttpsAlone() {
        // Runs after each test, so any request sent over cleartext fails the test even if all its
        // assertions passed.
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void listsOptionsAndActivatesTheScannedWashWithTheBalance() {
        logIn(ANNA);
        WashOptions activity = openAndContinue("Basic wash", 8101);
        ListView list = activity.findViewById(R.id.lvWashOptions);
        // Robolectric does not lay out list rows by itself, so getChildAt would find no rows
        // without populateItems.
        shadowOf(list).populateItems();

        assertEquals("Wash options", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Basic wash - 89 kr", text(activity, R.id.tvWashProgram));
        assertEquals("Underbody wash", text(list.getChildAt(0), R.id.tvWashProgramName));
        // The first option shows its own price of 25 kr, not the program's 89 kr from the link.
        assertEquals("Your price: 25 kr", text(list.getChildAt(0), R.id.tvWashProgramPriceLeft));
        assertEquals("Rim cleaning", text(list.getChildAt(2), R.id.tvWashProgramName));
        scanText(activity, "WASH-1");
        AlertDialog done = nextAlert();
        assertAlert("Purchase completed", "The equipment has been started.", done);
        click(done, BUTTON_POSITIVE);

        assertStarted(MainActivity.class, nextStarted(activity));
        assertTrue(receivedContaining("/api/solapp.php?resource=washoptions&mobile=" + ANNA));
        // The update lists the program's event first and then the events of the three options,
        // comma-separated.
        assertTrue(receivedContaining("resource=updateevent&mobile=" + ANNA + "&event=8101,8201,8202,8203"));
        // The purchase carries the scanned device, the logged-in number as data, quantity 1 and
        // extra=5001, which is the same value the receipt intent carries as statisticalEvent in
        // the tagged test.
        assertTrue(receivedContaining("/dh/process.php?prt=12&ctrl=1000&device=WASH-1&data=" + ANNA + "&quantity=1&extra=5001"));
    }

    @Test
    public void withoutANumberContinueOffersTheLoginPageOverHttps() {
        // The login page is stored as a relative path, and no number is logged in here.
        prefs().edit().putString("LoginUrl", "/mobile-page/login").commit();
        WashOptions activity = openAndContinue("Basic wash", 8101);
        click(waitForDialog(activity.getString(R.string.not_logged_in)), BUTTON_NEGATIVE);

        assertEquals("https://localhost/mobile-page/login", nextStarted(activity).getStringExtra("url"));
    }

    @Test
    public void processAnswersPickTheDialog() {
        String connectionFailed = "Technical problems / Connection failed";
        logIn(ERIK);
        assertEquals("Daily limit reached / You have reached the daily limit for purchases. Please try again tomorrow.",
                scanAnswer(openAndContinue("Basic wash", 8101), "WASH-1", false));
        logIn(ANNA);
        WashOptions deluxe = openAndContinue("Deluxe wash", 8103);
        assertEquals(connectionFailed, scanAnswer(deluxe, "WASH-9", false));
        assertEquals(connectionFailed, scanAnswer(deluxe, "WASH-2", true));
        assertEquals("Purchase failed / Your balance is too low. Please top up your balance and try again.",
                scanAnswer(deluxe, "WASH-1", true));
        WashOptions basic = openAndContinue("Basic wash", 8101);
        assertEquals("Purchase completed / The equipment has been started.", scanAnswer(basic, "WASH-1", false));
        assertEquals("Technical problems / Your balance could not be used for this purchase.", scanAnswer(basic, "WASH-1", true));
    }

    @Test
    public void aTaggedCustomerGetsTheReceiptWithItsCheck() {
        logIn(FRIDA);
        // With a hexcode stored, Continue starts the receipt right away without waiting for a
        // scan, which is why nextStarted is read straight after openAndContinue.
        prefs().edit().putString("hexcode", "A1B2C3").commit();
        WashOptions activity = openAndContinue("Basic wash", 8101);
        Intent receiptIntent = nextStarted(activity);

        assertArrayEquals(new String[] { "Basic wash", "Underbody wash", "Hot wax", "Rim cleaning" },
                Arrays.copyOf(receiptIntent.getStringArrayExtra("products"), 4));
        assertEquals(5001, receiptIntent.getIntExtra("statisticalEvent", 0));
        WashReceipt receipt = start(receiptIntent);
        assertEquals("You have chosen Basic wash, Underbody wash, Hot wax, Rim cleaning. Drive up to the wash entrance to start.",
                text(receipt, R.id.tvWashProgram));
        androidx.appcompat.app.AlertDialog check = nextAppCompatAlert();
        assertEquals(receipt.getString(R.string.washreceipt_message), message(check));
        // The negative button skips the tag check and leaves the receipt waiting for a QR scan.
        check.getButton(BUTTON_NEGATIVE).performClick();
        scanText(receipt, "WASH-1");
        androidx.appcompat.app.AlertDialog started = nextAppCompatAlert();

        assertEquals("Basic wash, Underbody wash, Hot wax, Rim cleaning has started in Wash hall 1. New balance: 128 kr.", message(started));
        assertTrue(receivedContaining("resource=checkabmandentryiwash&countrycode=&mobile=" + FRIDA));
        // For the tagged customer, the start is keyed by hexcode rather than mobile, and the
        // purchase through process.php is never made.
        assertTrue(receivedContaining("resource=startreader&hexcode=A1B2C3&device=WASH-1"));
        assertFalse(receivedContaining("/dh/process.php"));
    }

    @Test
    public void guestClosedProgramAndOfflineGetTheirDialogs() {
        // An empty number is treated as a guest.
        logIn("");
        openAndContinue("Basic wash", 8101);
        assertEquals("You are not logged in", shadowOf(nextAlert()).getTitle().toString());

        logIn(ANNA);
        WashOptions closed = openAndContinue("Quick rinse", 8104);
        AlertDialog failed = nextAlert();
        assertAlert("Technical problems", closed.getString(R.string.updateEventFailed), failed);
        click(failed, BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(closed));
        // Neither the guest nor the closed program sent an update with an empty mobile.
        assertFalse(receivedContaining("resource=updateevent&mobile=&"));

        offline();
        // Offline, the dialog appears when the screen opens, before any Continue.
        open(link("Basic wash", 8101));
        assertEquals(string(R.string.internetAccessRequiredForTask), shadowOf(nextAlert()).getTitle().toString());
    }
}
