// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase Cloud Messaging library:
// a message built from its data map, with an optional notification part (title and body).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message carries only data. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}
