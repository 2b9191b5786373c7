// Stand-in for Firebase Cloud Messaging's message: a notification payload, or none for a
// data-only message. The notification's getTitle() gives its title.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /**
     * The real RemoteMessage is built from a Bundle instead.
     */
    public RemoteMessage(Notification notification) { this.notification = notification; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;

        public Notification(String title) { this.title = title; }

        public String getTitle() { return title; }
    }
}
