/*
 * Robolectric tests of the Balance screen. Each test starts from StandIn.reset, so received()
 * lists only that test's requests. openFromPortal loads the /BuyBalance/ link in DisplayUrl,
 * checks that Balance is the next started activity and starts it from that intent. The tests then
 * check the rows shown, which row opens which screen, and which requests reached the site; the
 * @After check fails any test that sent a request over plain http.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.ANNA;
import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: the balance screen, reached from the portal's /BuyBalance/ link. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Before
    public void setUp() {
        // Without this reset, received() and receivedContaining would also match requests made by
        // earlier tests.
        StandIn.reset();
    }

    /** Opens the portal page at the Buy balance link, as the side menu does, and follows it to Balance. */
    static Balance openFromPortal() {
        DisplayUrl page = start(screen(DisplayUrl.class)
                .putExtra("url", "https://localhost/app-menu/BuyBalance/").putExtra("title", "Buy balance"));
        // No tap happens between starting the page and reading this intent, so the page itself
        // must hand the BuyBalance link on to Balance.
        Intent balance = nextStarted(page);
        assertStarted(Balance.class, balance);
        return start(balance);
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void showsTheBalanceParagraphsAndThePurchaseRowThatOpensPurchaseBalance() {
        logIn(ANNA);
        Balance balance = openFromPortal();

        ListView list = waitForRows(balance, 3);
        // Three rows are expected: two built from the balance reply and a last row holding the
        // app's purchaseBalance text.
        assertEquals(List.of("Your balance | Anna Berg | 250 kr",
                "Good to know | Balance pays for sunbeds and washes. | It never expires.",
                string(R.string.purchaseBalance)), rows(list));
        // The request must carry the number stored by logIn as mobile=.
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=balance&mobile=" + ANNA));

        tap(list, 0);
        // Tapping an information row must start no activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(balance).peekNextStartedActivity());
        tap(list, 2);
        Intent next = nextStarted(balance);
        assertStarted(PurchaseBalance.class, next);
        // getIntExtra's default is 0, so this passes whether supplierID is missing or set to 0.
        assertEquals(0, next.getIntExtra("supplierID", 0));
    }

    @Test
    public void withMoreThanOneSupplierThePurchaseRowOpensTheSupplierList() {
        logIn(ANNA);
        // Following the test's name, the second argument gives the site more than one supplier,
        // and the same purchase row then leads to the supplier list.
        Balance balance = open(Balance.class, "i.supplierCount=2;").get();

        ListView list = waitForRows(balance, 3);
        tap(list, 2);
        assertStarted(RegularSuppliersBuyBalance.class, nextStarted(balance));
    }

    @Test
    public void notLoggedInShowsNoPurchaseRowWhenTheReplySaysSo() {
        Balance balance = openFromPortal();

        // With no logIn no number is stored, so the request goes out with an empty mobile= and the
        // reply yields one row and no purchase row.
        ListView list = waitForRows(balance, 1);
        assertEquals(List.of("Not logged in | Log in to see and buy balance."), rows(list));
        assertTrue(StandIn.receivedContaining("resource=balance&mobile="));
    }

    @Test
    public void aFailedRequestShowsTheUnableToFetchRow() {
        logIn(ANNA);
        // The site moved to an address where nothing answers.
        StandIn.prefs().edit().putString("site", "localhost:9").apply();
        Balance balance = openFromPortal();

        ListView list = waitForRows(balance, 2);
        // The changed site does not answer, so the screen falls back to the unable-to-fetch row
        // followed by the purchase row.
        assertEquals(List.of(string(R.string.unableFetchBalance), string(R.string.purchaseBalance)), rows(list));
        tap(list, 1);
        assertStarted(PurchaseBalance.class, nextStarted(balance));
        // The failed request never reached the site, so nothing is recorded.
        assertTrue(StandIn.received().isEmpty());
    }
}
