package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.activities.PaymentJobs.ANNA;
import static com.selnevo.solaflex.activities.PaymentJobs.assertStarted;
import static com.selnevo.solaflex.activities.PaymentJobs.click;
import static com.selnevo.solaflex.activities.PaymentJobs.count;
import static com.selnevo.solaflex.activities.PaymentJobs.dialogTitled;
import static com.selnevo.solaflex.activities.PaymentJobs.installSwish;
import static com.selnevo.solaflex.activities.PaymentJobs.later;
import static com.selnevo.solaflex.activities.PaymentJobs.logIn;
import static com.selnevo.solaflex.activities.PaymentJobs.message;
import static com.selnevo.solaflex.activities.PaymentJobs.nextStarted;
import static com.selnevo.solaflex.activities.PaymentJobs.rows;
import static com.selnevo.solaflex.activities.PaymentJobs.string;
import static com.selnevo.solaflex.activities.PaymentJobs.tap;
import static com.selnevo.solaflex.activities.PaymentJobs.waitForRows;
import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 5: the receipt, opened by the Swish app through the callback link once the user has paid (or not). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    static final String CHECK = "/api/mobile.php?resource=checkmobilepayment&mobile=" + ANNA
            + "&paymentoption=Swish&dynamic=true&ticketorderid=";

    @Before
    public void setUp() {
        StandIn.reset();
        logIn(ANNA);
        installSwish();
    }

    /** Chooses Swish for a product and returns the callback link that the app hands the Swish app. */
    static String payWithSwish(String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOptions.class)
                .putExtra("price", "200").putExtra("supplierId", 0).putExtra("supplierName", "")
                .putExtra("balanceEvent", event).putExtra("discount", "0");
        PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, intent).setup().get();
        tap(waitForRows(options, 4), 0);
        Intent swish = nextStarted(options);
        assertEquals(PaymentJobs.SWISH_PACKAGE, swish.getPackage());
        return swish.getData().getQueryParameter("callbackurl");
    }

    /** What the Swish app does when the user is done: it opens the callback link, which leads to Receipt. */
    static Receipt returnFromSwish(String callback) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the callback link opens no screen", info);
        assertEquals(Receipt.class.getName(), info.activityInfo.name);
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(Receipt.class, link).setup().get();
    }

    /** Lets the receipt's polling run (5 s between checks) until it shows its result, titled title (null: none). */
    static AlertDialog waitForResult(String title) {
        waitFor(() -> {
            later(Duration.ofSeconds(1));
            return dialogTitled(title) != null;
        });
        return dialogTitled(title);
    }

    @Test
    public void aPaidSwishPaymentShowsTheBalanceIncrease() {
        String callback = payWithSwish("101");
        assertEquals("solaflex://com.selnevo.solaflex.receipt", callback);
        String ticket = StandIn.prefs().getString("TicketOrderID", "");
        StandIn.call("/stand-in/paid?ticket=" + ticket);

        Receipt receipt = returnFromSwish(callback);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(string(R.string.receipt_checking_payment),
                ((android.widget.TextView) progress.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(0, count(CHECK));

        AlertDialog result = waitForResult(null);
        assertEquals("Your balance at Sun & Beach has been increased by 200 kr, and your new balance is 450 kr.",
                message(result));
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

        waitFor(() -> {
            later(Duration.ofSeconds(1));
            return count(CHECK + ticket) == 1;
        });
        StandIn.call("/stand-in/paid?ticket=" + ticket);
        AlertDialog result = waitForResult(null);
        assertEquals("Your balance at Sun & Beach has been increased by 550 kr, and your new balance is 800 kr.",
                message(result));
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
        assertEquals("Your balance | Anna Berg | 250 kr", rows(waitForRows(balance, 3)).get(0));
    }

    @Test
    public void aTicketOlderThanFiveMinutesGoesStraightToTheStart() {
        String callback = payWithSwish("101");
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60 * 1000;
        StandIn.prefs().edit().putString("TicketOrderIDDate", "" + sixMinutesAgo).apply();

        Receipt receipt = returnFromSwish(callback);
        assertStarted(MainActivity.class, nextStarted(receipt));
        later(Duration.ofSeconds(30));
        assertEquals(0, count("resource=checkmobilepayment"));
        assertNull(dialogTitled(string(R.string.unsuccessfulPurchase)));
    }
}
