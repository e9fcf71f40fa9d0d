/*
 * Tests for MyAccount: loading a number's name and email, the extended-link button, saving edits
 * with resource=activate, and the dialogs for a conflicting email, an unknown number and a missing
 * login. open logs in, starts the screen, checks its title and number, waits until account1 with
 * extended=true was received, and then idles the main looper. send fills both fields, taps
 * Continue, waits for the activate request, and then waits until either a dialog shows or an
 * activity starts. That makes a null result mean the save went through.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Before
    public void setUp() {
        // Clears what StandIn holds so each test starts logged out, with no stored name or email
        // and no recorded requests.
        StandIn.reset();
    }

    /** Opens My account for a stored number and waits until account1 has filled in the name. */
    private static MyAccount open(String number) {
        // The number must be stored before the screen is created; without it the screen shows the
        // not-logged-in dialog instead of loading the account.
        logIn(number);
        MyAccount screen = Screens.open(MyAccount.class, "").get();
        assertEquals(screen.getString(R.string.moAccount), screen.getSupportActionBar().getTitle().toString());
        assertEquals(number, text(screen, R.id.tvUsersMobile));
        // Only the request is awaited here. Callers still waitFor the name afterwards because the
        // fields can be filled later.
        waitFor(() -> StandIn.receivedContaining("/api/mobile.php?resource=account1&mobile=" + number + "&extended=true"));
        // Runs whatever is queued on the main looper so work posted while loading is done before
        // the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Types a name and email and sends them; returns the dialog shown for the answer, or null when none. */
    private static AlertDialog send(MyAccount screen, String name, String email) {
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        ((EditText) screen.findViewById(R.id.etNewEmail)).setText(email);
        screen.findViewById(R.id.bContinue).performClick();
        // Success and failure both send activate first, so waiting for it keeps the check below
        // from passing on a state left from before the tap.
        waitFor(() -> StandIn.receivedContaining("resource=activate&mobile="));
        // A dialog means the site refused; a started activity with no dialog means the save
        // succeeded and send returns null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(screen).peekNextStartedActivity() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void loadsTheAccountWithItsExtendedLinkAndSavesEdits() {
        MyAccount screen = open("46701234567");
        // The name arrives asynchronously, so the test waits for it before reading the email.
        waitFor(() -> text(screen, R.id.etName).equals("Anna Berg"));
        assertEquals("anna@example.com", text(screen, R.id.etNewEmail));
        Button extended = screen.findViewById(R.id.bExtended);
        assertEquals(View.VISIBLE, extended.getVisibility());
        assertEquals("Membership and cards", extended.getText().toString());

        extended.performClick();
        Intent link = nextStarted(screen);
        assertStarted(DisplayUrl.class, link);
        // The button's target is the account's extended link, built with the stored number as its
        // last segment, and its label becomes the page title.
        assertEquals("https://localhost/mobile-page/membership/mobile/46701234567", link.getStringExtra("url"));
        assertEquals("Membership and cards", link.getStringExtra("title"));

        assertNull(send(screen, "Anna Lind", "anna.lind@example.com"));

        // Form encoding turns the space into + and the @ into %40.
        assertTrue(StandIn.receivedContaining("resource=activate&mobile=46701234567&name=Anna+Lind&email=anna.lind%40example.com"));
        // A successful save returns to MainActivity and copies the new name and email into
        // preferences.
        assertStarted(MainActivity.class, nextStarted(screen));
        assertEquals("Anna Lind", prefs().getString("name", ""));
        assertEquals("anna.lind@example.com", prefs().getString("email", ""));
        // The site keeps the change: the account opens with it next time.
        MyAccount again = open("46701234567");
        waitFor(() -> text(again, R.id.etName).equals("Anna Lind"));
        assertEquals("anna.lind@example.com", text(again, R.id.etNewEmail));
    }

    @Test
    public void anAccountWithoutExtendedLinkShowsNoButton() {
        MyAccount screen = open("46707654321");
        waitFor(() -> text(screen, R.id.etName).equals("Erik Lund"));
        assertEquals("erik@example.com", text(screen, R.id.etNewEmail));
        // GONE, not INVISIBLE, so the button takes no room in the layout.
        assertEquals(View.GONE, screen.findViewById(R.id.bExtended).getVisibility());
    }

    @Test
    public void anEmailOfAnotherCustomerShowsTheConflictDialog() {
        MyAccount screen = open("46701234567");
        waitFor(() -> text(screen, R.id.etName).equals("Anna Berg"));

        // The address differs from another customer's email only in letter case and is still
        // treated as a conflict.
        AlertDialog dialog = send(screen, "Anna Berg", "Erik@example.com");

        assertAlert(screen.getString(R.string.conflictCustomer), screen.getString(R.string.conflictMobile), dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the conflict dialog starts nothing, and the email is neither saved locally
        // nor changed on the site.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs().contains("email"));
        // Asks the site directly for the account to show that it still holds the old email.
        assertTrue(StandIn.call("/api/mobile.php?resource=account1&mobile=46701234567").contains("\"anna@example.com\""));
    }

    @Test
    public void aNumberWithoutAccountShowsTheInvalidPinDialog() {
        MyAccount screen = open("46700000000");
        // The number has no account, so the name field stays empty after loading.
        assertEquals("", text(screen, R.id.etName));

        AlertDialog dialog = send(screen, "Nils Holm", "nils@example.com");

        assertAlert(screen.getString(R.string.invalidPin), screen.getString(R.string.sureAboutPin), dialog);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs().contains("name"));
    }

    @Test
    public void withoutANumberItSaysNotLoggedInAndOffersCreateAccountLoginAndCancel() {
        // No logIn here, so the dialog is already showing when setup returns.
        MyAccount screen = Screens.open(MyAccount.class, "").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.not_logged_in), shadowOf(dialog).getTitle().toString());

        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
        int[] titles = { R.string.create_account, R.string.login };
        // The same dialog is clicked once per button. Positive and negative both open the site
        // root, titled "create account" and "login" in that order.
        for (int b = 0; b < buttons.length; b++) {
            click(dialog, buttons[b]);
            Intent page = nextStarted(screen);
            assertStarted(DisplayUrl.class, page);
            assertEquals("https://localhost", page.getStringExtra("url"));
            assertEquals(screen.getString(titles[b]), page.getStringExtra("title"));
        }
        // Neutral cancels and returns to MainActivity, and the account was never requested.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertStarted(MainActivity.class, nextStarted(screen));
        assertFalse(StandIn.receivedContaining("resource=account1"));
    }
}
