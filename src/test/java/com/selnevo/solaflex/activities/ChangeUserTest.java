package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private static ChangeUser changeTo(String number) {
        ChangeUser screen = PortalLink.open(ChangeUser.class).get();
        ((EditText) screen.findViewById(R.id.etNewUser)).setText(number);
        screen.findViewById(R.id.bChangeUser).performClick();
        return screen;
    }

    @Test
    public void showsTheCurrentNumberSavesTheTypedOneLogsTheChangeAndRestarts() {
        prefs().edit().putString("number", "46701234567").commit();
        ChangeUser screen = PortalLink.open(ChangeUser.class).get();
        assertEquals("Current user: 46701234567", ((TextView) screen.findViewById(R.id.tvCurrentUser)).getText().toString());

        screen = changeTo("46707654321");

        assertEquals("46707654321", prefs().getString("number", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> StandIn.receivedContaining(
                "/api/mobile.php?resource=simplelogging&mobile=46701234567&message=Changing_user_to_46707654321"));
    }

    @Test
    public void aNumberWithSpacesAndPlusIsLoggedEncodedAndANewUserHadNoNumberBefore() {
        ChangeUser screen = PortalLink.open(ChangeUser.class).get();
        assertEquals("Current user: ", ((TextView) screen.findViewById(R.id.tvCurrentUser)).getText().toString());

        changeTo("+46 70 765");

        assertEquals("+46 70 765", prefs().getString("number", ""));
        waitFor(() -> StandIn.receivedContaining("resource=simplelogging&mobile=&message=Changing_user_to_%2B46%2070%20765"));
    }

    @Test
    public void backStartsTheAppAndKeepsTheNumber() {
        prefs().edit().putString("number", "46701234567").commit();
        ChangeUser screen = PortalLink.open(ChangeUser.class).get();
        ((EditText) screen.findViewById(R.id.etNewUser)).setText("46707654321");
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("46701234567", prefs().getString("number", ""));
    }
}
