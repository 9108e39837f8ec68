/*
 * Feeds GCM intents straight into GCMIntentService under Robolectric and checks the server's
 * device list and the notifications built. The first test registers through the main screen,
 * changes the language and sees the server's record updated with no new service start, then
 * unregisters. The second checks that the main screen opens an ad push's url from the
 * notification's intent, while a reminder and a push without a type both show the reminder text.
 */
package com.sytatro.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private static void deliver(Intent intent) {
        // create then startCommand runs the service on one delivered intent, as the platform
        // would.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static Notification push(String type, String message, String url) throws Exception {
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so notification 0 can only be the one this push produces.
        manager.cancelAll();
        deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("type", type).putExtra("message", message).putExtra("url", url));
        // Polls, as the notification may be posted later.
        waitFor(() -> shadowOf(manager).getNotification(0) != null);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void theRegistrationIsKeptOnTheServerUntilUnregistered() throws Exception {
        Application app = Application.getInstance();
        app.setLanguage("en");
        Robolectric.setupActivity(BestJokesActivity.class);
        // Runs the registration service that the main screen's check started.
        deliver(shadowOf(app).getNextStartedService());
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        String id = GCMRegistrar.getRegistrationId(app);
        assertEquals("en", server.devices.get(id));

        app.setLanguage("ru");
        Robolectric.setupActivity(BestJokesActivity.class);
        // With a saved registration no service starts, yet the server's language still changes to
        // "ru".
        assertNull(shadowOf(app).getNextStartedService());
        waitFor(() -> "ru".equals(server.devices.get(id)));

        // A registration intent with EXTRA_UNREGISTERED is the unregister callback, which must
        // remove the device from the server.
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, app.getPackageName()));
        waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
        assertFalse(server.devices.containsKey(id));
    }

    @Test
    public void anAdPushOpensItsUrlFromTheMainScreenAndAReminderOrUntypedPushNone() throws Exception {
        Application.getInstance().setLanguage("en");
        Notification ad = push("applicationAd", "A new app", "market://details?id=com.sytatro.quotes");
        assertEquals("A new app", ad.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Starting the main screen with the notification's saved intent opens the url.
        Robolectric.buildActivity(BestJokesActivity.class, shadowOf(ad.contentIntent).getSavedIntent()).setup();
        assertEquals("market://details?id=com.sytatro.quotes", started(Intent.ACTION_VIEW).getDataString());

        Notification reminder = push("reminder", null, null);
        assertEquals(Application.getInstance().getString(R.string.pushNotificationReminder),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A reminder carries an empty string, not null, which openPushUrl skips.
        assertEquals("", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra(GCMIntentService.PUSH_NOTIFICATION_URL_FIELD));
        Notification untyped = push(null, null, null);
        assertEquals(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                untyped.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
