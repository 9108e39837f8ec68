/*
 * Receives push-service callbacks: registration results, incoming messages, deleted-message
 * notices and errors. Registration and unregistration are passed to GCMManager, which tells the
 * app's server. Most callbacks also log a "pushNotification" analytics event through the
 * Application tracker. An incoming message becomes a status-bar notification that opens
 * BestJokesActivity and passes the push's url along.
 */
package com.sytatro.smile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    
    /**
     * Values of the type extra. Only applicationAd is checked; any other value shows the reminder
     * text.
     */
    public static final String PUSH_NOTIFICATION_TYPE_REMINDER = "reminder";
    public static final String PUSH_NOTIFICATION_TYPE_APPLICATION_AD = "applicationAd";

    /**
     * Extra keys read from the push intent. The url key is also set on the intent the notification
     * opens.
     */
    public static final String PUSH_NOTIFICATION_TYPE_FIELD = "type";
    public static final String PUSH_NOTIFICATION_MESSAGE_FIELD = "message";
    public static final String PUSH_NOTIFICATION_URL_FIELD = "url";
    
    
    public GCMIntentService() {
        // The base class is given the sender id used when registering.
        super(Application.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Sends the new id to the app's server, which sets the registered-on-server flag once the
        // server answers with an ok status.
        GCMManager.getInstance().registerOnServer(context, registrationId);
        Application.getInstance().getTracker(context).trackEvent( "pushNotification", "deviceRegistered", "", 1 );
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // The server is told only when it was marked as registered, so an id the server never
        // confirmed is not unregistered there.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMManager.getInstance().unRegisterOnServer(context, registrationId);
            Application.getInstance().getTracker(context).trackEvent( "pushNotification", "deviceUnRegistered", "", 1 );
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        
        String message = "";
        String url = "";
        
        // Any type other than applicationAd, including reminder or none, gets the fixed reminder
        // text.
        if (PUSH_NOTIFICATION_TYPE_APPLICATION_AD.equals(intent.getStringExtra(PUSH_NOTIFICATION_TYPE_FIELD))) {
            message = intent.getStringExtra(PUSH_NOTIFICATION_MESSAGE_FIELD);
            url = intent.getStringExtra(PUSH_NOTIFICATION_URL_FIELD);
        } else {
            message = getString(R.string.pushNotificationReminder);
        }
        
        generateNotification(context, message, url);
        Application.getInstance().getTracker(context).trackEvent( "pushNotification", "messageReceived", "", 1 );
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        Application.getInstance().getTracker(context).trackEvent( "pushNotification", "messageDeleted", "", 1 );
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        Application.getInstance().getTracker(context).trackEvent( "pushNotification", "error", errorId, 1 );
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class's answer decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Builds a notification titled with the app name that shows message as both ticker and text.
     * Tapping it opens BestJokesActivity with the url extra, which stays empty for reminders.
     */
    private static void generateNotification(Context context, String message, String url) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, BestJokesActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to a BestJokesActivity already on the stack
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        notificationIntent.putExtra(PUSH_NOTIFICATION_URL_FIELD, url);

        // An existing PendingIntent for the same intent is reused; FLAG_UPDATE_CURRENT gives it this
        // push's extras instead of an earlier push's.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 makes each new push replace the one already shown, and FLAG_AUTO_CANCEL
        // removes it when tapped.
        notificationManager.notify(0, notification);
    }

}
