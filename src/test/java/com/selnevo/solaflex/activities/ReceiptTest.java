/*
 * Drives the receipt flow end to end: each test picks a product on the payment options screen,
 * follows the callback link the payment app would open, and runs the main looper's clock so the
 * receipt polls checkmobilepayment until a result dialog shows. Payment state lives on StandIn and
 * is marked paid through its paid call. The ticket order id is read from shared preferences, where
 * paying stored it. Each test starts from StandIn.reset with ANNA logged in and the payment app
 * installed, and ends by asserting that no request went out unencrypted.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.ANNA;
import static com.selnevo.solaflex.StandIn.count;
import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.StandIn.waitFor;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.List;

/** Job 5: the receipt, opened by the Swish app through the callback link once the user has paid (or not). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    /**
     * Ends at ticketorderid= so that count(CHECK) matches a check for any ticket, while CHECK +
     * ticket matches only the current one.
     */
    static final String CHECK = "/api/mobile.php?resource=checkmobilepayment&mobile=" + ANNA
            + "&paymentoption=Swish&dynamic=true&ticketorderid=";

    @Before
    public void setUp() {
        StandIn.reset();
        logIn(ANNA);
        PaymentOptionsTest.installSwish();
    }

    /** Chooses Swish for a product and returns the callback link that the app hands the Swish app. */
    static String payWithSwish(String event) {
        PaymentOptions options = PaymentOptionsTest.open(event, "200", "0", 0);
        // Waits for four option rows and taps the first; the intent this starts must target the
        // payment app's package.
        tap(waitForRows(options, 4), 0);
        Intent swish = nextStarted(options);
        assertEquals(PaymentOptionsTest.SWISH_PACKAGE, swish.getPackage());
        return swish.getData().getQueryParameter("callbackurl");
    }

    /** What the Swish app does when the user is done: it opens the callback link, which leads to Receipt. */
    static Receipt returnFromSwish(String callback) {
        Intent link = resolve(callback);
        assertEquals(Receipt.class.getName(), link.getComponent().getClassName());
        return start(link);
    }

    /** Lets the clock of the main thread run on, for the receipt's delayed work. */
    static void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the receipt's polling run (5 s between checks) until it shows its result, titled title (null: none). */
    static AlertDialog waitForResult(String title) {
        waitFor(() -> {
            // One-second steps cross each 5 s polling gap within five iterations;
            // dialogTitled(null) matches a showing dialog with no title.
            later(Duration.ofSeconds(1));
            return dialogTitled(title) != null;
        });
        return dialogTitled(title);
    }

    @After
    public void sentOverHttpsAlone() {
        // Every request made during the test must have gone over HTTPS; a cleartext one fails the
        // test here.
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void aPaidSwishPaymentShowsTheBalanceIncrease() {
        String callback = payWithSwish("101");
        assertEquals("solaflex://com.selnevo.solaflex.receipt", callback);
        String ticket = StandIn.prefs().getString("TicketOrderID", "");
        // Marks the ticket paid before the user returns, so the first check already finds it paid.
        StandIn.call("/stand-in/paid?ticket=" + ticket);

        Receipt receipt = returnFromSwish(callback);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(string(R.string.receipt_checking_payment),
                ((android.widget.TextView) progress.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // No check has been sent yet: the first one runs only after the main looper's clock moves
        // on.
        assertEquals(0, count(CHECK));

        AlertDialog result = waitForResult(null);
        // 250 kr before, plus the product's 200 kr, gives 450 kr.
        assertEquals("Your balance at Sun & Beach has been increased by 200 kr, and your new balance is 450 kr.",
                message(result));
        // One check was enough, since the ticket was paid before the receipt opened.
        assertEquals(1, count(CHECK + ticket));
        click(result, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(receipt));

        Balance balance = Robolectric.buildActivity(Balance.class).setup().get();
        assertEquals("Your balance | Anna Berg | 450 kr", rows(waitForRows(balance, 4)).get(0));
    }

    @Test
    public void aPaymentPaidWhileTheReceiptWaitsIsShownOnTheNextCheck() {
        String callback = payWithSwish("102");
        String ticket = StandIn.prefs().getString("TicketOrderID", "");
        Receipt receipt = returnFromSwish(callback);

        // Runs the clock until the first check for this ticket has gone out, while the ticket is
        // still unpaid.
        waitFor(() -> {
            later(Duration.ofSeconds(1));
            return count(CHECK + ticket) == 1;
        });
        StandIn.call("/stand-in/paid?ticket=" + ticket);
        AlertDialog result = waitForResult(null);
        // Product 102 adds 550 kr to the same 250 kr, giving 800 kr.
        assertEquals("Your balance at Sun & Beach has been increased by 550 kr, and your new balance is 800 kr.",
                message(result));
        // Two checks: the first before the payment, and the second at the next 5 s poll, which
        // found it paid.
        assertEquals(2, count(CHECK + ticket));
    }

    @Test
    public void anUnpaidPaymentEndsAsAnUnsuccessfulPurchase() {
        String callback = payWithSwish("101");
        String ticket = StandIn.prefs().getString("TicketOrderID", "");

        Receipt receipt = returnFromSwish(callback);
        AlertDialog result = waitForResult(string(R.string.unsuccessfulPurchase));
        assertEquals("The payment was not completed.", message(result));
        // Twice UncertainStatus, then the answer.
        assertEquals(3, count(CHECK + ticket));
        click(result, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(receipt));

        Balance balance = Robolectric.buildActivity(Balance.class).setup().get();
        // The balance is still 250 kr, and the list has three rows instead of four.
        assertEquals("Your balance | Anna Berg | 250 kr", rows(waitForRows(balance, 3)).get(0));
    }

    @Test
    public void aTicketOlderThanFiveMinutesGoesStraightToTheStart() {
        String callback = payWithSwish("101");
        // 6 × 60 × 1000 = 360 000 ms, which is past the five-minute limit.
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60 * 1000;
        // Stored as a string of epoch milliseconds, overriding the date saved when paying.
        StandIn.prefs().edit().putString("TicketOrderIDDate", "" + sixMinutesAgo).apply();

        Receipt receipt = returnFromSwish(callback);
        assertStarted(MainActivity.class, nextStarted(receipt));
        // Thirty seconds is six poll intervals, yet no check is sent and no failure dialog shows.
        later(Duration.ofSeconds(30));
        assertEquals(0, count("resource=checkmobilepayment"));
        assertNull(dialogTitled(string(R.string.unsuccessfulPurchase)));
    }
}
