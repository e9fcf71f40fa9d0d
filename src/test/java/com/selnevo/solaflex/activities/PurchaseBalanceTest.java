/*
 * Tests for PurchaseBalance, which lists balance products from resource=product and opens
 * PaymentOptions for the tapped one with its price, event and discount. open adds supplierID only
 * when one is given, so null lists every supplier's products and the request carries no supplier.
 * The tests check row text, the extras handed on, and the dialog for a supplier with no products.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.ANNA;
import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/** Job 2: the balance products, for every supplier or one, and on to the payment options. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBalanceTest {

    @Before
    public void setUp() {
        StandIn.reset();
        logIn(ANNA);
    }

    static PurchaseBalance open(Integer supplierID) {
        Intent intent = screen(PurchaseBalance.class);
        // This screen reads "supplierID", while PaymentOptions is given "supplierId".
        if (supplierID != null)
            intent.putExtra("supplierID", (int) supplierID);
        return start(intent);
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void listsAllProductsAndATapOpensPaymentOptionsWithItsPriceEventAndDiscount() {
        PurchaseBalance screen = open(null);

        ListView list = waitForRows(screen, 4);
        // Each row shows the price, a newline, then the product's description; all four products
        // appear when no supplier is chosen.
        assertEquals(List.of("200 kr\nBalance for sunbeds and washes", "500 kr\nYou get 550 kr in balance",
                "1000 kr\nYou get 1150 kr in balance", "300 kr\nBalance at Bronze Hour"), rows(list));
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=product&json=true&mobile=" + ANNA));

        tap(list, 1);
        Intent options = nextStarted(screen);
        assertStarted(PaymentOptions.class, options);
        // Row 1, the 500 kr product, hands on event 102 and discount 50. With no supplier chosen,
        // supplierId is 0 and the name empty.
        assertEquals("500", options.getStringExtra("price"));
        assertEquals("102", options.getStringExtra("balanceEvent"));
        assertEquals("50", options.getStringExtra("discount"));
        assertEquals("", options.getStringExtra("supplierName"));
        assertEquals(0, options.getIntExtra("supplierId", -1));
    }

    @Test
    public void listsOneSuppliersProducts() {
        PurchaseBalance screen = open(2);

        ListView list = waitForRows(screen, 1);
        // Supplier 2 has only the Bronze Hour product, whose event 201 and supplier id are passed
        // on.
        assertEquals(List.of("300 kr\nBalance at Bronze Hour"), rows(list));
        assertTrue(StandIn.receivedContaining("resource=product&json=true&supplier=2&mobile=" + ANNA));

        tap(list, 0);
        Intent options = nextStarted(screen);
        assertEquals("201", options.getStringExtra("balanceEvent"));
        assertEquals(2, options.getIntExtra("supplierId", 0));
    }

    @Test
    public void noProductsGivesItsDialogAndOkReturnsToTheStart() {
        PurchaseBalance screen = open(3);

        AlertDialog dialog = waitForDialog(string(R.string.noBalanceProducts));
        assertEquals(string(R.string.returningStart), message(dialog));
        // Supplier 3 has no products: the list stays empty, a dialog says so, and OK returns to
        // MainActivity.
        assertEquals(0, list(screen).getAdapter().getCount());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(screen));
    }
}
