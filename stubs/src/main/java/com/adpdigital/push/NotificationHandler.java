// Stand-in for the push SDK's notification handler (com.adpdigital.push, not served); the app
// overrides it and calls these defaults through super.
package com.adpdigital.push;

import androidx.core.app.NotificationCompat;

public class NotificationHandler {

    /** Returns whether the notification is shown. */
    public boolean buildNotification(ChabokNotification notification, NotificationCompat.Builder builder) {
        return true;
    }

    /** The activity that an opened notification starts: the one given to init. */
    public Class getActivityClass(ChabokNotification notification) {
        return AdpPushClient.get().activityClass;
    }

    /** Returns whether an opened notification goes on to start its activity. */
    public boolean notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
        return true;
    }
}
