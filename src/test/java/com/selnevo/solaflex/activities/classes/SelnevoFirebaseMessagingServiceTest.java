/*
 * Robolectric tests for the app's push-message service, fed events through firebase-messaging's
 * own dispatcher. The tests check which messages post notification 57 on the app's channel, what
 * that notification's tap opens, and how a new token is stored and reported. Each notification
 * test asserts that exactly one notification is showing, so a later message must replace the
 * earlier one. setUp registers the service's binder before any delivery, because normal-priority
 * messages and tokens reach the service through binding.
 */
package com.selnevo.solaflex.activities.classes;

import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.StandIn.prefs;
import static com.selnevo.solaflex.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;
import com.selnevo.solaflex.StandIn;
import com.selnevo.solaflex.activities.DisplayUrl;
import com.selnevo.solaflex.activities.MainActivity;
import com.selnevo.solaflex.activities.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Push messages reach the service the way firebase-messaging hands them over once its receiver has them
 * (the push service itself cannot be had): FcmBroadcastProcessor, the library's dispatcher, either binds to
 * the service (normal priority, and new tokens) or starts it (high priority); the service runs through
 * Robolectric's service controller.
 */
@RunWith(RobolectricTestRunner.class)
public class SelnevoFirebaseMessagingServiceTest {
    /**
     * The application that the dispatcher binds or starts against, and that records started
     * activities and services.
     */
    private Application app;
    /**
     * The notification manager whose shadow shows what the service posted.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        StandIn.reset();
        // Clears the dispatcher's static state so every test binds afresh.
        FcmBroadcastProcessor.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A bound service answers the library's connection with its binder.
        ServiceController<SelnevoFirebaseMessagingService> bound = Robolectric.buildService(SelnevoFirebaseMessagingService.class).create();
        // The binder comes from a service created once here, and every bound delivery in a test
        // goes to that instance.
        IBinder binder = bound.get().onBind(new Intent("com.google.firebase.MESSAGING_EVENT"));
        // Without this mapping, bindService to the service's component would have no binder to
        // connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SelnevoFirebaseMessagingService.class), binder);
    }

    /** Hands an event to the library's dispatcher and runs the service until the event is handled. */
    private void deliver(Intent event) {
        Task<Integer> dispatched = new FcmBroadcastProcessor(app).process(event);
        // The returned Task completes once the dispatcher has handed the event over.
        waitFor(dispatched::isComplete);
        // Checks the same flag that message() adds for high priority.
        if ((event.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0) {
            // High priority: the library queued the event and started the service for it.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(SelnevoFirebaseMessagingService.class.getName(), start.getComponent().getClassName());
            // Runs onStartCommand with flags 0 and start id 1 on a fresh instance built from the
            // queued start Intent.
            ServiceController<SelnevoFirebaseMessagingService> started =
                    Robolectric.buildService(SelnevoFirebaseMessagingService.class, start).create().startCommand(0, 1);
            // The service stops itself after handling the queued event, so the stop marks the
            // point where the work is done.
            waitFor(() -> shadowOf(started.get()).isStoppedBySelf());
        }
        shadowOf(app).clearStartedServices(); // Robolectric lists a bind among them too
    }

    /**
     * The data comes as alternating key and value. An odd count fails at data[i + 1]. For example,
     * "title", "Sunbed free", "message", "Your sunbed is free now" adds two entries.
     */
    private static Intent message(String id, boolean highPriority, String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("100000000000@fcm.googleapis.com").setMessageId(id);
        for (int i = 0; i < data.length; i += 2)
            builder.addData(data[i], data[i + 1]);
        // The RECEIVE action marks the Intent as a message for the dispatcher.
        Intent intent = builder.build().toIntent().setAction("com.google.android.c2dm.intent.RECEIVE");
        return highPriority ? intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND) : intent;
    }

    private Notification shown() {
        // Exactly one notification may be showing, with id 57, on the created channel named
        // com.selnevo.solaflex.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification(57);
        assertNotNull(notification);
        assertNotNull("no channel " + notification.getChannelId(), notifications.getNotificationChannel(notification.getChannelId()));
        assertEquals("com.selnevo.solaflex", notification.getChannelId());
        return notification;
    }

    /** Taps the notification and returns the activity it opens. */
    private Intent tap(Notification notification) throws Exception {
        // Sends the PendingIntent, and the activity it opens is recorded on the application.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void aDataMessageShowsANotificationThatOpensTheNotificationLog() throws Exception {
        logIn("46701234567");

        deliver(message("m1", true, "title", "Sunbed free", "message", "Your sunbed is free now"));

        Notification notification = shown();
        assertEquals("Sunbed free", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your sunbed is free now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(notification);
        assertEquals(DisplayUrl.class.getName(), opened.getComponent().getClassName());
        // The notification-log URL ends with the logged-in number.
        assertEquals("https://localhost/mobile-page/notification-log/mobile/46701234567", opened.getStringExtra("url"));

        // The next one replaces it.
        deliver(message("m2", false, "title", "Wash done", "message", "Your car is ready"));
        assertEquals("Wash done", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutANumberTheNotificationOpensTheApp() throws Exception {
        // With no number logged in, the tap opens MainActivity instead of the log page.
        deliver(message("m3", false, "title", "Offer", "message", "Half price today"));

        assertEquals(MainActivity.class.getName(), tap(shown()).getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutTitleOrTextShowsNothing() {
        // A message missing its title, one missing its text, and one with no data each post
        // nothing, across both delivery paths.
        deliver(message("m4", true, "message", "No title here"));
        deliver(message("m5", false, "title", "No text here"));
        deliver(message("m6", false));

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aNewTokenIsStoredAndReportedSoTheStartKnowsTheNumber() {
        logIn("46707654321");

        // A token event is delivered through the bind path.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm:token/2"));

        assertEquals("fcm:token/2", prefs().getString("FireBaseToken", ""));
        // The token is URL-encoded in the report, with ":" becoming %3A and "/" becoming %2F.
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=updateapptoken&mobile=46707654321&token=fcm%3Atoken%2F2"));
        // A later start on this phone is answered with the number the token was reported for.
        prefs().edit().remove("number").commit();
        MainActivityTest.startApp();
        assertEquals("46707654321", prefs().getString("number", ""));
    }

    @Test
    public void aTokenForAnUnknownNumberIsStillStored() {
        logIn("46700000000");

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm:token/3"));

        assertEquals("fcm:token/3", prefs().getString("FireBaseToken", ""));
        assertTrue(StandIn.receivedContaining("resource=updateapptoken&mobile=46700000000&token=fcm%3Atoken%2F3"));
        prefs().edit().remove("number").commit();
        MainActivityTest.startApp();
        // The token is stored and reported, but a start for the unknown number leaves the number
        // empty.
        assertEquals("", prefs().getString("number", ""));
    }
}
