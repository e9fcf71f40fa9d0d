package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.StandIn.receivedContaining;
import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegularSuppliersTest {
    static final String ANNA = "46701234567";

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /** Opens the screen of a portal link, resolved the way DisplayUrl resolves intent: links. */
    static <T extends Activity> ActivityController<T> link(Class<T> screen, String extras) throws Exception {
        Intent intent = Intent.parseUri("intent://com.selnevo.solaflex." + screen.getSimpleName().toLowerCase()
                + "#Intent;scheme=solaflex;" + extras + "end", Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(screen.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> T open(Class<T> screen, String extra, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of view id in each row the screen's list shows once its reply is in. */
    static List<String> rows(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.lvReaders);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    static Intent tap(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.lvReaders)).performItemClick(position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for the screen's dialog, checks it and presses Ok: back to the start, or closed when next is null. */
    static void dialog(Activity screen, String title, String message, Class<?> next) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (next == null)
            assertTrue(screen.isFinishing());
        else
            assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void regularSuppliersWithBedsOpenTheirStudiosOrTheOneStudiosBeds() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        RegularSuppliersAvailableBeds screen = link(RegularSuppliersAvailableBeds.class, "").get();

        assertEquals(List.of("Sun & Beach", "Bronze Hour"), rows(screen, R.id.product));
        Intent studios = tap(screen, 0);
        assertEquals(SupplierStudios.class.getName(), studios.getComponent().getClassName());
        assertEquals(1, studios.getIntExtra("supplierID", 0));
        Intent beds = tap(screen, 1);
        assertEquals(AvailableBeds.class.getName(), beds.getComponent().getClassName());
        assertEquals(21, beds.getIntExtra("readergroup", 0));
        assertTrue(receivedContaining("/api/solapp.php?resource=supplieravailablebeds&mobile=" + ANNA));
    }

    @Test
    public void supplierStudiosOpenTheChosenStudiosBeds() {
        prefs().edit().putString("number", ANNA).apply();
        SupplierStudios screen = open(SupplierStudios.class, "supplierID", 1);

        assertEquals(List.of("Sun & Beach City", "Sun & Beach Harbour"), rows(screen, R.id.product));
        Intent beds = tap(screen, 1);
        assertEquals(AvailableBeds.class.getName(), beds.getComponent().getClassName());
        assertEquals(12, beds.getIntExtra("readergroup", 0));
        assertTrue(receivedContaining("/api/solapp.php?resource=supplierstudios&supplier=1&mobile=" + ANNA));
    }

    @Test
    public void availableBedsSayWhenEachBedIsFree() {
        prefs().edit().putString("number", ANNA).apply();
        AvailableBeds screen = open(AvailableBeds.class, "readergroup", 11);

        assertEquals(List.of("Bed 1", "Bed 2 Turbo"), rows(screen, R.id.studio));
        assertEquals(List.of("Available now", "Available in 12 min"), rows(screen, R.id.distance));
        assertTrue(receivedContaining("/api/solapp.php?resource=availablebeds&readergroup=11&mobile=" + ANNA));
    }

    @Test
    public void directDebitSuppliersOpenTheirPageInTheBrowser() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        RegularSuppliersAbm screen = link(RegularSuppliersAbm.class, "").get();

        assertEquals(List.of("Sun & Beach", "Tan Corner Café"), rows(screen, R.id.product));
        Intent page = tap(screen, 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://localhost/abm/supplier/3", page.getDataString());
        assertTrue(receivedContaining("/api/solapp.php?resource=abmsuppliers&mobile=" + ANNA));
    }

    @Test
    public void supplierInformationOpensInTheBrowserWindowOrIsMissing() throws Exception {
        prefs().edit().putString("number", ANNA).apply();
        RegularSuppliersInfo screen = link(RegularSuppliersInfo.class, "").get();

        assertEquals(List.of("Sun & Beach", "Bronze Hour", "Tan Corner Café"), rows(screen, R.id.product));
        Intent info = tap(screen, 0);
        assertEquals(DisplayUrl.class.getName(), info.getComponent().getClassName());
        assertEquals("Sun & Beach", info.getStringExtra("title"));
        assertEquals("https://localhost/info/sun-and-beach", info.getStringExtra("url"));
        assertEquals("https://localhost/web/bronze-hour", tap(screen, 1).getStringExtra("url"));
        assertEquals(null, tap(screen, 2));
        assertEquals(screen.getString(R.string.informationMissing), ShadowToast.getTextOfLatestToast());
        assertTrue(receivedContaining("/api/solapp.php?resource=suppliersinfo&solappen=true&mobile=" + ANNA));
    }

    @Test
    public void withNothingToListEachScreenSaysSoAndReturnsToTheStart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String none = c.getString(R.string.NoPlacesFound);
        // Not logged in: no regular suppliers.
        dialog(link(RegularSuppliersAvailableBeds.class, "").get(), none, c.getString(R.string.NoOneOffering), MainActivity.class);
        dialog(link(RegularSuppliersAbm.class, "").get(), none, c.getString(R.string.NoAbm), MainActivity.class);
        dialog(link(RegularSuppliersInfo.class, "").get(), none, c.getString(R.string.NoPlaces), MainActivity.class);
        dialog(open(SupplierStudios.class, "supplierID", 9), none, c.getString(R.string.NoPlaces), MainActivity.class);
        // A studio with no beds to show.
        dialog(open(AvailableBeds.class, "readergroup", 31), c.getString(R.string.informationMissing),
                c.getString(R.string.returningStart), MainActivity.class);
    }

    @Test
    public void aWrongOrMissingReplySaysSoAndReturnsToTheStart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String invalid = c.getString(R.string.invalidResponse);
        String back = c.getString(R.string.returningStart);
        // A number the site has no account for.
        prefs().edit().putString("number", "46700000000").apply();
        dialog(link(RegularSuppliersAvailableBeds.class, "").get(), invalid, back, MainActivity.class);
        dialog(link(RegularSuppliersAbm.class, "").get(), invalid, back, MainActivity.class);
        dialog(link(RegularSuppliersInfo.class, "").get(), invalid, back, MainActivity.class);
        // A site that does not answer.
        prefs().edit().putString("site", "localhost:8").apply();
        dialog(link(RegularSuppliersAbm.class, "").get(), c.getString(R.string.noResponse), back, MainActivity.class);
        dialog(open(SupplierStudios.class, "supplierID", 1), c.getString(R.string.noResponse), back, MainActivity.class);
        dialog(open(AvailableBeds.class, "readergroup", 11), invalid, back, MainActivity.class);
    }

    @Test
    public void offlineEachScreenSaysItNeedsInternet() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String needs = c.getString(R.string.applicationRequiresInternet);
        String closing = c.getString(R.string.closingApplication);
        dialog(link(RegularSuppliersAvailableBeds.class, "").get(), needs, closing, null);
        dialog(link(RegularSuppliersAbm.class, "").get(), needs, closing, null);
        dialog(link(RegularSuppliersInfo.class, "").get(), needs, closing, null);
        dialog(open(SupplierStudios.class, "supplierID", 1), needs, closing, null);
        dialog(open(AvailableBeds.class, "readergroup", 11), c.getString(R.string.internetAccessRequired),
                c.getString(R.string.returningStart), MainActivity.class);
        assertTrue(StandIn.received().isEmpty());
    }
}
