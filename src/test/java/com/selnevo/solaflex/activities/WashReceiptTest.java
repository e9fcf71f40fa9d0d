/*
 * Robolectric tests for the wash receipt reached from the programs list by a tagged customer. The
 * receipt intent from WashProgramsTest.tap is started, then its tag-check dialog is declined and a
 * QR scan starts the wash. One test follows a successful start back to MainActivity, and the other
 * a start whose reply cannot be read.
 */
package com.selnevo.solaflex.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selnevo.solaflex.StandIn.*;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WashReceiptTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void aTaggedCustomersProgramShowsTheReceiptWhichOffersTheQrStart() {
        logIn(FRIDA);
        WashPrograms programs = WashProgramsTest.tap(1);
        Intent receiptIntent = nextStarted(programs);
        // A tagged customer's tap starts the receipt instead of asking a question, and the receipt
        // intent carries statisticalEvent 5001.
        assertEquals(5001, receiptIntent.getIntExtra("statisticalEvent", 0));

        WashReceipt receipt = start(receiptIntent);
        assertEquals("Your wash", receipt.getSupportActionBar().getTitle().toString());
        assertEquals("You have chosen Premium wash. Drive up to the wash entrance to start.",
                text(receipt, R.id.tvWashProgram));
        androidx.appcompat.app.AlertDialog check = nextAppCompatAlert();
        // The positive button offers the tag, and the negative one, pressed next, falls back to
        // scanning a QR code.
        assertEquals("Use my tag", check.getButton(BUTTON_POSITIVE).getText().toString());
        check.getButton(BUTTON_NEGATIVE).performClick();
        scanText(receipt, "WASH-1");
        androidx.appcompat.app.AlertDialog started = nextAppCompatAlert();
        // The balance after the start is whatever the reply reports, here 171 kr.
        assertEquals("Premium wash has started in Wash hall 1. New balance: 171 kr.", message(started));
        started.getButton(BUTTON_POSITIVE).performClick();

        assertStarted(MainActivity.class, nextStarted(receipt));
        assertTrue(receivedContaining("resource=checkabmandentryiwash&countrycode=&mobile=" + FRIDA));
        // Declining the tag logs the same scan message as the programs list does.
        assertTrue(receivedContaining("resource=simplelogging&mobile=" + FRIDA + "&message=Ska_skanna_QR-kod"));
        assertTrue(receivedContaining("resource=startreader&mobile=" + FRIDA + "&device=WASH-1"));
    }

    @Test
    public void aStartWithoutAReadableReplySaysTheConnectionFailed() {
        logIn(FRIDA);
        // Tapping, starting the receipt and declining the tag come in the same order as in the
        // first test.
        WashReceipt receipt = start(nextStarted(WashProgramsTest.tap(1)));
        nextAppCompatAlert().getButton(BUTTON_NEGATIVE).performClick();
        // This break request, made before the scan, makes startreader answer with reply=text,
        // which the screen then reports as connectionFailed.
        StandIn.call("/stand-in/break?resource=startreader&reply=text");
        scanText(receipt, "WASH-1");

        androidx.appcompat.app.AlertDialog failed = nextAppCompatAlert();
        assertEquals(receipt.getString(R.string.connectionFailed), message(failed));
        failed.getButton(BUTTON_POSITIVE).performClick();
        assertStarted(MainActivity.class, nextStarted(receipt));
    }
}
