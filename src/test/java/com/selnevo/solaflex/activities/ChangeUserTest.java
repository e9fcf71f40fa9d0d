/*
 * Robolectric tests of the ChangeUser screen. It shows the stored number, saves the typed one
 * under "number", starts MainActivity, and sends a simplelogging request naming the old and the
 * new number. The log request is awaited with waitFor instead of being checked right after the
 * click. Pressing back starts MainActivity without saving the typed text.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    /**
     * Opens a new screen for each change and returns it, so the caller can read the activity
     * started by the click.
     */
    private static ChangeUser changeTo(String number) {
        ChangeUser screen = open(ChangeUser.class, "").get();
        ((EditText) screen.findViewById(R.id.etNewUser)).setText(number);
        screen.findViewById(R.id.bChangeUser).performClick();
        return screen;
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void showsTheCurrentNumberSavesTheTypedOneLogsTheChangeAndRestarts() {
        logIn("46701234567");
        ChangeUser screen = open(ChangeUser.class, "").get();
        assertEquals("Current user: 46701234567", text(screen, R.id.tvCurrentUser));

        screen = changeTo("46707654321");

        assertEquals("46707654321", prefs().getString("number", ""));
        assertStarted(MainActivity.class, nextStarted(screen));
        // The old number goes in mobile= and the new one follows Changing_user_to_ in message=.
        waitFor(() -> StandIn.receivedContaining(
                "/api/mobile.php?resource=simplelogging&mobile=46701234567&message=Changing_user_to_46707654321"));
    }

    @Test
    public void aNumberWithSpacesAndPlusIsLoggedEncodedAndANewUserHadNoNumberBefore() {
        ChangeUser screen = open(ChangeUser.class, "").get();
        // With no stored number the label ends right after the colon.
        assertEquals("Current user: ", text(screen, R.id.tvCurrentUser));

        changeTo("+46 70 765");

        assertEquals("+46 70 765", prefs().getString("number", ""));
        // The log request then has an empty mobile=. Example: "+46 70 765" goes out as
        // %2B46%2070%20765, with the plus as %2B and each space as %20.
        waitFor(() -> StandIn.receivedContaining("resource=simplelogging&mobile=&message=Changing_user_to_%2B46%2070%20765"));
    }

    @Test
    public void backStartsTheAppAndKeepsTheNumber() {
        logIn("46701234567");
        ChangeUser screen = open(ChangeUser.class, "").get();
        ((EditText) screen.findViewById(R.id.etNewUser)).setText("46707654321");
        // Back throws away the typed number, and the stored one stays.
        screen.onBackPressed();
        assertStarted(MainActivity.class, nextStarted(screen));
        assertEquals("46701234567", prefs().getString("number", ""));
    }
}
