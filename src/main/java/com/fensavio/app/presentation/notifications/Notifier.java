/*
 * Notification operations for trips and general messages, with trip notifications addressed by
 * their trip id.
 */
package com.fensavio.app.presentation.notifications;

public interface Notifier {

    void showTripNotification(String message, String tripId);

    void showNotification(String message);

    void cancelAll();

    void cancelTripNotification(String tripId);

    void showTripNotificationWithCall(String message, String tripId, String phoneNumber);
}
