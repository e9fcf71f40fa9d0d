package com.selnevo.solaflex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selnevo.solaflex.activities.classes.InputStreamToString;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in site's own test paths and accounts, the app's preferences, and waiting for replies. */
public final class StandIn {
    /** Numbers with an account on the stand-in site. */
    public static final String ANNA = "46701234567", ERIK = "46707654321", FRIDA = "46705550101", GUSTAV = "46705550102",
            HANNA = "46705550103";

    private StandIn() {
    }

    /** Calls the stand-in site over https and returns its answer. */
    public static String call(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost" + pathAndQuery).openConnection();
            return new InputStreamToString().convertStreamToString(connection.getInputStream());
        } catch (Exception e) {
            // Any failure becomes an AssertionError, which fails the test instead of raising a
            // checked exception. getInputStream throws for an error status too.
            throw new AssertionError("stand-in site not reachable: " + pathAndQuery, e);
        }
    }

    public static void reset() {
        call("/stand-in/reset");
    }

    /** The requests the stand-in received since the last reset (path and query). */
    public static List<String> received() {
        String all = call("/stand-in/received");
        // An empty answer means no requests. Without the check, "".split("\n") would give one
        // entry, "".
        return all.isEmpty() ? List.of() : Arrays.asList(all.split("\n"));
    }

    /** The requests received since the last reset that came over plain http, where anyone on the way reads them. */
    public static List<String> cleartext() {
        String all = call("/stand-in/cleartext");
        return all.isEmpty() ? List.of() : Arrays.asList(all.split("\n"));
    }

    public static boolean receivedContaining(String part) {
        return received().stream().anyMatch(r -> r.contains(part));
    }

    /** How many of the requests received contain part. */
    public static long count(String part) {
        // This counts requests, not occurrences: a request that holds part twice counts once.
        return received().stream().filter(r -> r.contains(part)).count();
    }

    public static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must be the one the app reads, or logIn and the site setting would go
        // where the app never looks.
        return context.getSharedPreferences("com.selnevo.solaflex.save", Context.MODE_PRIVATE);
    }

    /** Logs in as the app does: stores the user's number. */
    public static void logIn(String number) {
        // commit writes synchronously, so the number is stored before the screen under test
        // starts.
        prefs().edit().putString("number", number).commit();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 15 seconds. The main looper is idled before each check, so
        // callbacks posted by background work run first.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // This restores the interrupt flag, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
