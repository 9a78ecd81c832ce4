/*
 * Builds notifications and posts them through the system NotificationManager, as the single
 * process-wide Notifier. Trip notifications take their Android notification id from
 * NotificationIdStore, keyed by the trip identifier, so a later notification for the same trip
 * replaces the earlier one and cancelTripNotification can remove it. General notifications use a
 * random id instead. Every content intent opens SplashActivity through a PendingIntent, and the
 * call variant adds a dial action. Trip notifications are posted only while SessionStore holds a
 * session token.
 */
package com.fensavio.app.presentation.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.fensavio.app.R;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.splash.SplashActivity;

import java.util.Random;

public class NotificationHelper implements Notifier {

    /**
     * Created lazily by getInstance on its first call; the constructor then resolves the context,
     * the notification service and SessionStore once.
     */
    private static Notifier instance;
    private Context context;
    private NotificationManager notificationManager;
    private SessionStore sessionManager;

    private NotificationHelper(){
        // The application context lives as long as the process, matching the lifetime of this
        // singleton.
        context = FensavioApplication.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sessionManager = SessionStore.getInstance();
    }

    public static Notifier getInstance() {
        if (instance == null){
            instance = new NotificationHelper();
        }
        return instance;
    }

    @Override
    public void showTripNotification(String subtext, String identifier) {
        // Check if there is a logged in user otherwise the notification should not be sent
        String token = sessionManager.getSessionToken();
        if (token != null) {
            // An identifier not yet held by NotificationIdStore gives -1, and the check below then
            // posts nothing.
            int notificationId = NotificationIdStore.getInstance()
                                                    .getNotificationId(identifier);
            Log.d("NOTIFICATION ID", Integer.toString(notificationId));

            if (notificationId >= 0) {
                String title = context.getString(R.string.app_name);
                // Auto-cancel removes the notification when it is tapped, and the big text style
                // lets a long subtext expand beyond one line.
                Notification notification = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory
                                .decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.notification_icon_thumb)
                        .setContentIntent(createTripPendingIntent(identifier, notificationId))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(subtext))
                        .setContentText(subtext)
                        .setContentTitle(title)
                        .build();
                // Sound and vibration are OR-ed into whatever defaults build already set rather
                // than replacing them.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                // Posting with an id that is already showing replaces that notification, so
                // repeated updates for one trip stay as a single entry.
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Every PendingIntent here takes its notification's id as request code, so each notification
     * keeps its own extras under FLAG_UPDATE_CURRENT (extras alone do not tell intents apart).
     */
    private PendingIntent createTripPendingIntent(String tripId, int requestCode) {
        // The stack holds only the splash intent, which carries the launch target and the trip id
        // to SplashActivity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent tripIntent = SplashActivity.Builder.builder()
                                                  .withLaunchTarget("launch::trip::activity")
                                                  .withTripId(tripId)
                                                  .createIntent(context);
        stackBuilder.addNextIntent(tripIntent);

        return stackBuilder.getPendingIntent(
                requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens SplashActivity with no launch target; showNotification passes its random id as the
     * request code.
     */
    private PendingIntent createHomePendingIntent(int requestCode) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent homeIntent = SplashActivity.Builder.builder().createIntent(context);
        stackBuilder.addNextIntent(homeIntent);

        return stackBuilder.getPendingIntent(
                requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Content intent for call notifications, which opens the upcoming bookings target rather than
     * a single trip.
     */
    private PendingIntent createUpcomingPendingIntent(int requestCode) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent upcomingIntent = SplashActivity.Builder.builder()
                                                      .withLaunchTarget("launch::upcoming::bookings")
                                                      .createIntent(context);
        stackBuilder.addNextIntent(upcomingIntent);

        return stackBuilder.getPendingIntent(
                requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private PendingIntent createDialPendingIntent(String phoneNumber, int requestCode) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        stackBuilder.addNextIntent(callIntent);

        return stackBuilder.getPendingIntent(
                requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancelAll() {
        // Clears both the system tray and every stored id, so later trip notifications need their
        // identifiers registered again.
        if (notificationManager != null) {
            notificationManager.cancelAll();
            NotificationIdStore.getInstance()
                               .clear();
        }
    }

    @Override
    public void cancelTripNotification(String identifier) {
        // The id is looked up before the mapping is removed, because that lookup reads the very
        // entry that remove deletes.
        if (notificationManager != null && !TextUtils.isEmpty(identifier)) {
            NotificationIdStore store = NotificationIdStore.getInstance();
            notificationManager.cancel(store.getNotificationId(identifier));
            store.remove(identifier);
        }
    }

    @Override
    public void showNotification(String subtext) {
        // A random id in [0, 999999) that is not stored in NotificationIdStore, so
        // cancelTripNotification cannot reach these notifications.
        int notificationId = new Random().nextInt(999999);
        String title = context.getString(R.string.app_name);
        Notification notification = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory
                        .decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notification_icon_thumb)
                .setContentIntent(createHomePendingIntent(notificationId))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtext))
                .setContentText(subtext)
                .setContentTitle(title)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Applies the same session and id checks as showTripNotification, but a tap opens upcoming
     * bookings, and a non-empty phone number adds a call action.
     */
    @Override
    public void showTripNotificationWithCall(String subtext, String identifier, String phone) {
        // Check if there is a logged in user otherwise the notification shouldn't be sent
        String token = sessionManager.getSessionToken();
        if (token != null) {
            int notificationId = NotificationIdStore.getInstance()
                                                    .getNotificationId(identifier);
            Log.d("NOTIFICATION ID", Integer.toString(notificationId));

            if (notificationId >= 0) {
                String title = context.getString(R.string.app_name);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory
                                .decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.notification_icon_thumb)
                        .setContentIntent(createUpcomingPendingIntent(notificationId))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(subtext))
                        .setContentText(subtext)
                        .setContentTitle(title);

                // The dial action uses the notification id as its request code too; its intent has
                // a different action and data from the content intent.
                if (!TextUtils.isEmpty(phone)){
                    builder.addAction(android.R.drawable.ic_menu_call,
                                      context.getString(R.string.flight_call_driver_title)
                             , createDialPendingIntent(phone, notificationId));
                }

                Notification notification = builder.build();

                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                notificationManager.notify(notificationId, notification);
            }
        }
    }
}
