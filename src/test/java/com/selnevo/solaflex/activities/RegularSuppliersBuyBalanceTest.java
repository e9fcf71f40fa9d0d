/*
 * Opens the buy-balance list from the balance screen of a user with two suppliers. The tests check
 * its rows, the supplier id each tap passes to PurchaseBalance, and the show-all row that expands
 * the list in place, also when the reply lacks the text for that row. Each test resets StandIn,
 * logs ANNA in and ends by asserting that no cleartext request was sent.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.ANNA;
import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.selnevo.solaflex.R;

import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 4: the places to buy balance at, from the balance screen of a user with several suppliers. */
@RunWith(RobolectricTestRunner.class)
public class RegularSuppliersBuyBalanceTest {

    @Before
    public void setUp() {
        StandIn.reset();
        logIn(ANNA);
    }

    static RegularSuppliersBuyBalance openFromBalance() {
        // The i. prefix in the intent URI makes supplierCount an int extra of 2.
        Balance balance = open(Balance.class, "i.supplierCount=2;").get();
        // The third balance row opens this screen.
        tap(waitForRows(balance, 3), 2);
        Intent next = nextStarted(balance);
        assertStarted(RegularSuppliersBuyBalance.class, next);
        return start(next);
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void listsTheSuppliersWithABalanceConnectionAndATapOpensTheirProducts() {
        RegularSuppliersBuyBalance screen = openFromBalance();

        ListView list = waitForRows(screen, 3);
        // Two suppliers and the show-all row, loaded from the supplier resource for ANNA.
        assertEquals(List.of("Sun & Beach", "Bronze Hour", "Show all places"), rows(list));
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=supplier&mobile=" + ANNA));

        tap(list, 1);
        Intent products = nextStarted(screen);
        assertStarted(PurchaseBalance.class, products);
        assertEquals(2, products.getIntExtra("supplierID", 0));
    }

    @Test
    public void showAllAddsTheOtherSuppliers() {
        RegularSuppliersBuyBalance screen = openFromBalance();
        ListView list = waitForRows(screen, 3);

        tap(list, 2);
        // Tapping the show-all row replaces it with the remaining suppliers in the same list, so
        // three rows become four.
        assertEquals(List.of("Sun & Beach", "Bronze Hour", "Tan Corner Café", "Opening Soon"), rows(list));
        // The row shown where the link was is a button with its fill (no colours are saved).
        View shown = list.getChildAt(2).findViewById(R.id.product);
        // The row's background is a drawable container; child 2 of its states must be a gradient
        // whose fill colour is not transparent.
        DrawableContainer.DrawableContainerState states = (DrawableContainer.DrawableContainerState) shown.getBackground().getConstantState();
        assertNotEquals(Color.TRANSPARENT, ((GradientDrawable) states.getChildren()[2]).getColor().getDefaultColor());
        tap(list, 2);
        Intent products = nextStarted(screen);
        assertStarted(PurchaseBalance.class, products);
        // Row 2 is now a supplier with id 3, not the show-all link.
        assertEquals(3, products.getIntExtra("supplierID", 0));
    }

    @Test
    public void showAllWorksWhenTheSiteGivesNoTextForIt() {
        // StandIn is told to answer the supplier resource without the show-all text.
        StandIn.call("/stand-in/break?resource=supplier&reply=notext");
        RegularSuppliersBuyBalance screen = openFromBalance();
        ListView list = waitForRows(screen, 3);

        tap(list, 2);
        // Only the count is checked, since the row has no label text to compare.
        assertEquals(4, list.getAdapter().getCount());
    }
}
