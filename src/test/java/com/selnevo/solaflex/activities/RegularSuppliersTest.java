/*
 * Covers the screens that list a user's regular suppliers: beds available now, a supplier's
 * studios, a studio's beds, direct-debit pages and supplier information. The happy-path tests
 * check the rows, the extras or URL each tap passes on, and the resource requested for ANNA. The
 * other tests drive each screen into an empty list, a bad or missing reply, or no network, and use
 * dialog to check the alert and where Ok leads. StandIn is reset before each test and must have
 * seen no cleartext request after it.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegularSuppliersTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    static <T extends Activity> T openWith(Class<T> screen, String extra, int value) {
        // Uses an explicit intent with one int extra, for screens opened without a portal link.
        return start(screen(screen).putExtra(extra, value));
    }

    /** Waits for the screen's dialog, checks it and presses Ok: back to the start, or closed when next is null. */
    static void dialog(Activity screen, String title, String message, Class<?> next) {
        // nextAlert skips the dialog it returned last, so back-to-back calls never check the
        // previous screen's alert.
        AlertDialog dialog = nextAlert();
        assertAlert(title, message, dialog);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // With no next screen, pressing Ok must close the screen itself.
        if (next == null)
            assertTrue(screen.isFinishing());
        else
            assertStarted(next, nextStarted(screen));
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void regularSuppliersWithBedsOpenTheirStudiosOrTheOneStudiosBeds() throws Exception {
        logIn(ANNA);
        RegularSuppliersAvailableBeds screen = open(RegularSuppliersAvailableBeds.class, "").get();

        assertEquals(List.of("Sun & Beach", "Bronze Hour"), rows(screen, R.id.product));
        // Supplier 1 opens its studio list, while supplier 2's row goes straight to the beds of
        // reader group 21.
        tap(screen, 0);
        Intent studios = nextStarted(screen);
        assertStarted(SupplierStudios.class, studios);
        assertEquals(1, studios.getIntExtra("supplierID", 0));
        tap(screen, 1);
        Intent beds = nextStarted(screen);
        assertStarted(AvailableBeds.class, beds);
        assertEquals(21, beds.getIntExtra("readergroup", 0));
        assertTrue(receivedContaining("/api/solapp.php?resource=supplieravailablebeds&mobile=" + ANNA));
    }

    @Test
    public void supplierStudiosOpenTheChosenStudiosBeds() {
        logIn(ANNA);
        SupplierStudios screen = openWith(SupplierStudios.class, "supplierID", 1);

        // Supplier 1 has two studios; the second one leads to reader group 12.
        assertEquals(List.of("Sun & Beach City", "Sun & Beach Harbour"), rows(screen, R.id.product));
        tap(screen, 1);
        Intent beds = nextStarted(screen);
        assertStarted(AvailableBeds.class, beds);
        assertEquals(12, beds.getIntExtra("readergroup", 0));
        assertTrue(receivedContaining("/api/solapp.php?resource=supplierstudios&supplier=1&mobile=" + ANNA));
    }

    @Test
    public void availableBedsSayWhenEachBedIsFree() {
        logIn(ANNA);
        AvailableBeds screen = openWith(AvailableBeds.class, "readergroup", 11);

        assertEquals(List.of("Room 1", "Room 2", "Room 3 & Spa", "Room 4"), rows(screen, R.id.studio));
        // Only the fourth bed is busy, and it is free in 12 minutes.
        assertEquals(List.of("Available now", "Available now", "Available now", "Available in 12 min"), rows(screen, R.id.distance));
        assertTrue(receivedContaining("/api/solapp.php?resource=availablebeds&readergroup=11&mobile=" + ANNA));
    }

    @Test
    public void directDebitSuppliersOpenTheirPageInTheBrowser() throws Exception {
        logIn(ANNA);
        RegularSuppliersAbm screen = open(RegularSuppliersAbm.class, "").get();

        assertEquals(List.of("Sun & Beach", "Tan Corner Café"), rows(screen, R.id.product));
        tap(screen, 1);
        Intent page = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opens through ACTION_VIEW rather than through a screen of the app.
        assertEquals("https://localhost/abm/supplier/3", page.getDataString());
        assertTrue(receivedContaining("/api/solapp.php?resource=abmsuppliers&mobile=" + ANNA));
    }

    @Test
    public void supplierInformationOpensInTheBrowserWindowOrIsMissing() throws Exception {
        logIn(ANNA);
        RegularSuppliersInfo screen = open(RegularSuppliersInfo.class, "").get();

        assertEquals(List.of("Sun & Beach", "Bronze Hour", "Tan Corner Café"), rows(screen, R.id.product));
        tap(screen, 0);
        Intent info = nextStarted(screen);
        assertStarted(DisplayUrl.class, info);
        // The title passed on is the supplier's row text.
        assertEquals("Sun & Beach", info.getStringExtra("title"));
        assertEquals("https://localhost/info/sun-and-beach", info.getStringExtra("url"));
        tap(screen, 1);
        assertEquals("https://localhost/web/bronze-hour", nextStarted(screen).getStringExtra("url"));
        tap(screen, 2);
        // The third supplier has no address, so nothing starts and a toast says the information is
        // missing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.informationMissing), ShadowToast.getTextOfLatestToast());
        assertTrue(receivedContaining("/api/solapp.php?resource=suppliersinfo&solappen=true&mobile=" + ANNA));
    }

    @Test
    public void withNothingToListEachScreenSaysSoAndReturnsToTheStart() throws Exception {
        String none = string(R.string.NoPlacesFound);
        // Not logged in: no regular suppliers.
        dialog(open(RegularSuppliersAvailableBeds.class, "").get(), none, string(R.string.NoOneOffering), MainActivity.class);
        dialog(open(RegularSuppliersAbm.class, "").get(), none, string(R.string.NoAbm), MainActivity.class);
        dialog(open(RegularSuppliersInfo.class, "").get(), none, string(R.string.NoPlaces), MainActivity.class);
        // Supplier 9 has no studios.
        dialog(openWith(SupplierStudios.class, "supplierID", 9), none, string(R.string.NoPlaces), MainActivity.class);
        // A studio with no beds to show.
        dialog(openWith(AvailableBeds.class, "readergroup", 31), string(R.string.informationMissing),
                string(R.string.returningStart), MainActivity.class);
    }

    @Test
    public void aWrongOrMissingReplySaysSoAndReturnsToTheStart() throws Exception {
        String invalid = string(R.string.invalidResponse);
        String back = string(R.string.returningStart);
        // A number the site has no account for.
        logIn("46700000000");
        dialog(open(RegularSuppliersAvailableBeds.class, "").get(), invalid, back, MainActivity.class);
        dialog(open(RegularSuppliersAbm.class, "").get(), invalid, back, MainActivity.class);
        dialog(open(RegularSuppliersInfo.class, "").get(), invalid, back, MainActivity.class);
        // A site that does not answer.
        prefs().edit().putString("site", "localhost:8").apply();
        dialog(open(RegularSuppliersAbm.class, "").get(), string(R.string.noResponse), back, MainActivity.class);
        dialog(openWith(SupplierStudios.class, "supplierID", 1), string(R.string.noResponse), back, MainActivity.class);
        // AvailableBeds reports this failure as an invalid reply, not as no response.
        dialog(openWith(AvailableBeds.class, "readergroup", 11), invalid, back, MainActivity.class);
    }

    @Test
    public void offlineEachScreenSaysItNeedsInternet() throws Exception {
        // Clears the active network, so each screen stops before sending anything.
        offline();
        String needs = string(R.string.applicationRequiresInternet);
        String closing = string(R.string.closingApplication);
        // With next set to null, these four screens close after Ok, whereas AvailableBeds returns
        // to the start instead.
        dialog(open(RegularSuppliersAvailableBeds.class, "").get(), needs, closing, null);
        dialog(open(RegularSuppliersAbm.class, "").get(), needs, closing, null);
        dialog(open(RegularSuppliersInfo.class, "").get(), needs, closing, null);
        dialog(openWith(SupplierStudios.class, "supplierID", 1), needs, closing, null);
        dialog(openWith(AvailableBeds.class, "readergroup", 11), string(R.string.internetAccessRequired),
                string(R.string.returningStart), MainActivity.class);
        // No screen got as far as sending a request.
        assertTrue(StandIn.received().isEmpty());
    }
}
