/*
 * Walks the sunbed flow screen by screen: the supplier list, studio list, room list, product list
 * and default event screen. Each screen is started from an intent or deep link and checked through
 * its rows, the request StandIn records, and the screen or alert it leads to. Several screens skip
 * ahead when there is a single choice, and return to MainActivity through an alert when there is
 * none or the reply is not usable. text() gives an alert's title and message joined by " / ", as
 * the expected strings show. StandIn is reset before each test, and the @After check requires
 * StandIn.cleartext() to be empty.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;
import com.selnevo.solaflex.activities.classes.ProductsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SunbedTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void supplierListOpensTheSuppliersStudios() throws Exception {
        Activity suppliers = open("intent://com.selnevo.solaflex.sunbedsupplierlist#Intent;scheme=solaflex;end");

        assertTrue(suppliers instanceof SunbedSupplierList);
        // The fifth row, All studios, is a link row, not a supplier; its styling is checked next.
        assertEquals(Arrays.asList("Sun & Beach", "Bronze Hour", "Tan Corner Café", "Opening Soon", "All studios"), rows(suppliers));
        ListView list = list(suppliers);
        TextView linkRow = list.getAdapter().getView(4, null, list).findViewById(R.id.product);
        Spanned link = (Spanned) linkRow.getText();
        // The link is marked by exactly one underline span across its text.
        assertEquals(1, link.getSpans(0, link.length(), UnderlineSpan.class).length);
        // The link row has no background of its own: its text reads on the app's background.
        assertTrue(contrast(linkRow.getCurrentTextColor(), suppliers.getColor(R.color.appBackgroundcolor)) >= 3);
        // The supplier request carries the mobile parameter whether or not anyone is logged in.
        assertTrue(receivedContaining("/api/solapp.php?resource=supplier&mobile="));

        tap(suppliers, 0);
        Intent studios = nextStarted(suppliers);
        assertStarted(SunbedStudioList.class, studios);
        // Row 0 is supplier 1, and its number is passed to the studio list as an int extra.
        assertEquals(1, studios.getIntExtra("supplier", -1));
    }

    @Test
    public void studioListOpensAStudiosRooms() throws Exception {
        logIn(ANNA);
        Activity studios = start(screen(SunbedStudioList.class).putExtra("supplier", 1));

        assertEquals(Arrays.asList("Sun & Beach City", "Sun & Beach Harbour"), rows(studios));
        // With a supplier number the request carries supplier=1 ahead of the logged-in number.
        assertTrue(receivedContaining("resource=supplierstudios&supplier=1&mobile=" + ANNA));
        assertEquals("Tanning studios", ((SunbedStudioList) studios).getSupportActionBar().getTitle().toString());

        tap(studios, 1);
        Intent rooms = nextStarted(studios);
        assertStarted(SunbedRoomList.class, rooms);
        // Row 1, Sun & Beach Harbour, opens the room list for reader group 12.
        assertEquals(12, rooms.getIntExtra("readergroup", 0));
    }

    @Test
    public void studioListForAllSuppliersOrOneStudioOrNone() throws Exception {
        Activity all = start(screen(SunbedStudioList.class).putExtra("supplier", 0));
        assertEquals(4, rows(all).size());
        // Supplier 0 lists all studios, and the request then has no supplier parameter at all, as
        // the next check proves.
        assertTrue(receivedContaining("resource=supplierstudios&mobile="));
        assertFalse(receivedContaining("supplier=0"));

        // Supplier 2 has a single studio, so its rooms (reader group 21) open right away without a
        // tap.
        Activity single = start(screen(SunbedStudioList.class).putExtra("supplier", 2));
        Intent rooms = nextStarted(single);
        assertStarted(SunbedRoomList.class, rooms);
        assertEquals(21, rooms.getIntExtra("readergroup", 0));

        // Supplier 4 has no studios; OK on the alert returns to MainActivity.
        Activity none = start(screen(SunbedStudioList.class).putExtra("supplier", 4));
        AlertDialog dialog = nextAlert();
        assertEquals("No places found / There are no places to show right now.", text(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(none));
    }

    @Test
    public void roomListOpensProductsForARoom() throws Exception {
        Activity rooms = start(screen(SunbedRoomList.class).putExtra("readergroup", 11));

        assertEquals(Arrays.asList("Room 1", "Room 2", "Room 3 & Spa", "Room 4"), rows(rooms));
        // The rooms request here has no json or ordergen parameters, unlike the one SelectBay
        // sends.
        assertTrue(receivedContaining("/api/solapp.php?resource=rooms&readergroup=11&mobile="));

        tap(rooms, 2);
        Intent products = nextStarted(rooms);
        assertStarted(Products.class, products);
        // Row 2, Room 3 & Spa, is passed on as the string ID 7103, which Products then uses for
        // its scan request.
        assertEquals("7103", products.getStringExtra("ID"));
    }

    @Test
    public void roomListWithOneRoomGoesOnAndWithNoneSaysSo() throws Exception {
        // Reader group 21 has one room, 7301, so Products opens without a tap.
        Activity one = start(screen(SunbedRoomList.class).putExtra("readergroup", 21));
        Intent products = nextStarted(one);
        assertStarted(Products.class, products);
        assertEquals("7301", products.getStringExtra("ID"));

        // Group 31 has no rooms, and its alert text differs from the one for an empty studio list.
        Activity none = start(screen(SunbedRoomList.class).putExtra("readergroup", 31));
        AlertDialog dialog = nextAlert();
        assertEquals("Information is missing / Returning to the start page.", text(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(none));
    }

    @Test
    public void startASunbedWithAChosenProduct() throws Exception {
        logIn(ANNA);
        Products products = start(screen(Products.class).putExtra("ID", "7101"));

        // Discounted products show their regular price on a second line; the 20-minute one has no
        // discount and only one line.
        assertEquals(Arrays.asList("10 minutes | 80 kr\n(Regular price: 100 kr)", "15 minutes | 110 kr\n(Regular price: 120 kr)",
                "20 minutes | 150 kr"), rows(products));
        assertEquals("Room 1", products.getSupportActionBar().getTitle().toString());
        // The screen title is the room name from the scan reply for reader 7101.
        assertTrue(receivedContaining("/api/mobile.php?resource=scanreader&id=7101&mobile=" + ANNA + "&json=true"));

        tap(products, 1);
        AlertDialog dialog = nextAlert();
        // The balance falls by the 110 kr price, so it stood at 250 kr before the start.
        assertEquals("Started / Room 1 has started for 15 minutes. 110 kr was drawn from your balance, which is now 140 kr.", text(dialog));
        // The start request sends quantity=120 and extra=0 for this product, values that match
        // neither the 15 minutes nor the 110 kr shown.
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=7101&quantity=120&extra=0"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(products));

        // Clears earlier alerts so nextAlert sees only the second screen's; the room started above
        // is now reported busy for the rest of its 15 minutes.
        ShadowAlertDialog.reset();
        start(screen(Products.class).putExtra("ID", "7101"));
        assertEquals("Busy / Room 1 is in use for another 15 minutes.", text(nextAlert()));
    }

    @Test
    public void aRoomWithOneProductOrNoneStartsAtOnce() throws Exception {
        logIn(ERIK);
        start(screen(Products.class).putExtra("ID", "7103"));
        // Erik's 40 kr cannot pay the 90 kr of the single product of 7103, so the refusal arrives
        // only after the start request has gone out.
        assertEquals("Balance too low / Your balance is 40 kr, and Room 3 & Spa costs 90 kr. Please top up your balance.", text(nextAlert()));
        // A single product is started without a tap, with quantity=100 in the request.
        assertTrue(receivedContaining("resource=startreader&mobile=" + ERIK + "&device=7103&quantity=100&extra=0"));

        ShadowAlertDialog.reset();
        logIn(ANNA);
        start(screen(Products.class).putExtra("ID", "7301"));
        // 200 kr after 50 kr drawn means Anna again starts at 250 kr, since StandIn was reset
        // between the tests.
        assertEquals("Started / Sunbed 1 has started for 10 minutes. 50 kr was drawn from your balance, which is now 200 kr.", text(nextAlert()));
        assertTrue(receivedContaining("resource=startreader&mobile=" + ANNA + "&device=7301"));
    }

    @Test
    public void timeOptionsAndWebPayOpenTheirPages() throws Exception {
        logIn(ANNA);
        // Built through a controller rather than start() so that the same activity can later be
        // paused and resumed.
        ActivityController<Products> controller = Robolectric.buildActivity(Products.class,
                screen(Products.class).putExtra("ID", "7102")).setup();
        Activity timed = controller.get();
        // Reader 7102 opens the quantity-selection page titled with the room name instead of
        // listing products, and nothing is started yet.
        Intent page = nextStarted(timed);
        assertStarted(DisplayUrl.class, page);
        assertEquals("https://localhost/mobile-page/quantity-selection/reader/7102/mobile/" + ANNA, page.getStringExtra("url"));
        assertEquals("Room 2", page.getStringExtra("title"));
        assertFalse(receivedContaining("startreader"));
        // Back from the page, the screen doesn't scan the reader and open the page again.
        controller.pause().stop().restart().start().resume();
        // The sleep and the idle give any background scan time to run and post its result, so the
        // checks below would catch a second scan or a second page.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(timed).getNextStartedActivity());
        // Exactly one scanreader request for 7102 proves the restart did not scan again.
        assertEquals(1, count("resource=scanreader&id=7102"));

        Activity webPay = start(screen(Products.class).putExtra("ID", "7202"));
        page = nextStarted(webPay);
        assertStarted(DisplayUrl.class, page);
        // Reader 7202 opens the web payment page with the amount in its path.
        assertEquals("https://localhost/swish-webpay/reader/7202/amount/70", page.getStringExtra("url"));
    }

    @Test
    public void anUnknownAccountIsOfferedTheWaysToPay() throws Exception {
        logIn("46700000000");
        Activity products = start(screen(Products.class).putExtra("ID", "7201"));

        // Waits because the options dialog appears after the scan reply; it is a ProductsDialog,
        // not an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductsDialog);
        ProductsDialog options = (ProductsDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pay for Room A", ((TextView) options.findViewById(R.id.tvProductsDialogTitle)).getText().toString());
        // All five ways to pay are visible to a number logged in without an account.
        for (int id : new int[] {R.id.bDirectPayment, R.id.bBuyBalance, R.id.bCreateAccount, R.id.bLogin, R.id.bSwishWebPay})
            assertEquals(View.VISIBLE, options.findViewById(id).getVisibility());

        options.findViewById(R.id.bLogin).performClick();
        Intent login = nextStarted(products);
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost/mobile-page/login", login.getStringExtra("url"));
        assertEquals("Log in", login.getStringExtra("title"));
        // Choosing login opens the login page titled Log in and closes the options dialog.
        assertFalse(options.isShowing());
    }

    @Test
    public void unknownEquipmentSaysSo() throws Exception {
        logIn(ANNA);
        Activity products = start(screen(Products.class).putExtra("ID", "9999"));

        AlertDialog dialog = nextAlert();
        assertEquals("Unknown equipment / There is no equipment with number 9999.", text(dialog));
        // For unknown equipment no start request goes out, only the scan.
        assertFalse(receivedContaining("startreader"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(products));
    }

    @Test
    public void defaultEventChoosesAProduct() throws Exception {
        logIn(ANNA);
        // The S. prefix makes list=products a string extra; with no ID the products request
        // carries an empty id.
        Activity event = open("intent://com.selnevo.solaflex.defaultevent#Intent;scheme=solaflex;S.list=products;end");

        assertTrue(event instanceof DefaultEvent);
        // This screen formats prices with a decimal (80.0 kr) and no space after the colon, unlike
        // Products.
        assertEquals("10 minutes | 80.0 kr\n(Regular price:100.0 kr)", rows(event).get(0));
        assertEquals(4, rows(event).size());
        assertTrue(receivedContaining("/api/solapp.php?resource=products&id=&mobile=" + ANNA));

        tap(event, 1);
        assertStarted(MainActivity.class, nextStarted(event));
        // Tapping row 1 registers event 6502 and returns to MainActivity.
        assertTrue(receivedContaining("/api/mobile.php?resource=updateevent&mobile=" + ANNA + "&event=6502"));
        // A new products request now starts with products~OK~6502~, so the chosen event is
        // reported back by the site.
        assertTrue(StandIn.call("/api/solapp.php?resource=products&id=&mobile=" + ANNA).startsWith("products~OK~6502~"));
    }

    @Test
    public void defaultEventListsTheProductsOfTheBedItIsOpenedFor() throws Exception {
        logIn(ANNA);
        Activity event = open("intent://com.selnevo.solaflex.defaultevent#Intent;scheme=solaflex;S.ID=7103;end");

        // S.ID=7103 becomes the id parameter, and only that bed's single product is listed.
        assertEquals(List.of("12 minutes | 90.0 kr\n(Regular price:100.0 kr)"), rows(event));
        assertTrue(receivedContaining("/api/solapp.php?resource=products&id=7103&mobile=" + ANNA));
    }

    @Test
    public void defaultWashProgramNeedsALoginAndAKnownNumber() throws Exception {
        Activity event = open("intent://com.selnevo.solaflex.defaultevent#Intent;scheme=solaflex;end");

        // With neither extra and no login, the screen lists wash programs.
        assertEquals(Arrays.asList("Basic wash | 89.0 kr\n(Regular price:99.0 kr)", "Premium wash | 129.0 kr\n(Regular price:149.0 kr)",
                "Deluxe wash | 279.0 kr\n(Regular price:299.0 kr)"), rows(event));
        tap(event, 0);
        AlertDialog dialog = nextAlert();
        assertEquals("You are not logged in", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent login = nextStarted(event);
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost", login.getStringExtra("url"));
        // Choosing login sends no updateevent request.
        assertFalse(receivedContaining("updateevent"));

        ShadowAlertDialog.reset();
        logIn("46700000000");
        Activity unknown = open("intent://com.selnevo.solaflex.defaultevent#Intent;scheme=solaflex;end");
        rows(unknown);
        tap(unknown, 2);
        assertEquals("Technical problems / Your choice could not be registered. Please try again.", text(nextAlert()));
        // An unknown number can list the programs, but registering event 8103 fails with Technical
        // problems.
        assertTrue(receivedContaining("resource=updateevent&mobile=46700000000&event=8103"));
    }

    @Test
    public void invalidAndMissingRepliesSayWhatWentWrong() throws Exception {
        // A site that answers something else than the sunbed resources, and one that does not answer.
        prefs().edit().putString("site", "localhost/stand-in/received?of=").apply();
        Activity suppliers = start(screen(SunbedSupplierList.class));
        AlertDialog dialog = nextAlert();
        // The reply from the received path is not a sunbed resource, so the screen reports an
        // unexpected response.
        assertEquals("Unexpected response / Returning to the start page.", text(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(suppliers));

        ShadowAlertDialog.reset();
        // Nothing answers on port 1, so the studio list reports no response from the server.
        prefs().edit().putString("site", "localhost:1").apply();
        start(screen(SunbedStudioList.class).putExtra("supplier", 1));
        assertEquals("No response from the server / Returning to the start page.", text(nextAlert()));

        ShadowAlertDialog.reset();
        // The site is still localhost:1 here, so the default event screen also gets no reply, yet
        // it words this as technical problems.
        open("intent://com.selnevo.solaflex.defaultevent#Intent;scheme=solaflex;end");
        assertEquals("Technical problems / The information could not be retrieved. Please try again later.", text(nextAlert()));
    }

    @Test
    public void withoutInternetTheScreensSayTheyNeedIt() throws Exception {
        offline();

        Activity suppliers = start(screen(SunbedSupplierList.class));
        AlertDialog dialog = nextAlert();
        assertEquals("This app needs an internet connection / The app will now close.", text(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The supplier list finishes on OK, while Products below returns to MainActivity instead.
        assertTrue(suppliers.isFinishing());

        ShadowAlertDialog.reset();
        Activity products = start(screen(Products.class).putExtra("ID", "7101"));
        dialog = nextAlert();
        assertEquals("This requires an internet connection. / Returning to the start page.", text(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(products));
        // No request at all reached StandIn while offline.
        assertTrue(StandIn.received().isEmpty());
    }
}
