package com.selnevo.solaflex.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selnevo.solaflex.StandIn.receivedContaining;
import static com.selnevo.solaflex.StandIn.waitFor;
import static com.selnevo.solaflex.activities.Wash.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WashReceiptTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void aTaggedCustomersProgramShowsTheReceiptWhichOffersTheQrStart() {
        login(FRIDA);
        WashPrograms programs = WashProgramsTest.tap(1);
        waitFor(() -> shadowOf(programs).peekNextStartedActivity() != null);
        Intent receiptIntent = nextStarted(programs);
        assertEquals(5001, receiptIntent.getIntExtra("statisticalEvent", 0));

        WashReceipt receipt = Robolectric.buildActivity(WashReceipt.class, receiptIntent).setup().get();
        assertEquals("Your wash", receipt.getSupportActionBar().getTitle().toString());
        assertEquals("You have chosen Premium wash. Drive up to the wash entrance to start.",
                text(receipt.getWindow().getDecorView(), R.id.tvWashProgram));
        androidx.appcompat.app.AlertDialog check = nextAppCompatAlert();
        assertEquals("Use my tag", check.getButton(BUTTON_POSITIVE).getText().toString());
        check.getButton(BUTTON_NEGATIVE).performClick();
        scanText(receipt, "WASH-1");
        androidx.appcompat.app.AlertDialog started = nextAppCompatAlert();
        assertEquals("Premium wash has started in Wash hall 1. New balance: 171 kr.", message(started));
        started.getButton(BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), startedClass(receipt));
        assertTrue(receivedContaining("resource=checkabmandentryiwash&countrycode=&mobile=" + FRIDA));
        assertTrue(receivedContaining("resource=simplelogging&mobile=" + FRIDA + "&message=Ska_skanna_QR-kod"));
        assertTrue(receivedContaining("resource=startreader&mobile=" + FRIDA + "&device=WASH-1"));
    }
}
