// Stand-in for the push SDK's service (com.adpdigital.push, not served). The alarms of
// app.push.internal.PushServiceManager (KEEP_ALIVE, RECONNECT) and the notifications' open and
// dismiss intents arrive here and are handed to the project's internals and to the app's handler.
package com.adpdigital.push;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import app.push.internal.PushServiceManager;

public class PushService extends Service {

    public static final String NOTIFICATION_OPENED = "com.adpdigital.push.NOTIFICATION_OPENED";
    public static final String NOTIFICATION_DISMISSED = "com.adpdigital.push.NOTIFICATION_DISMISSED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("KEEP_ALIVE".equals(action)) {
            PushServiceManager sm = PushServiceManager.getInstance(getApplicationContext());
            sm.new KeepAliveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else if ("RECONNECT".equals(action)) {
            PushServiceManager.getInstance(getApplicationContext()).reconnectNow();
        } else if (NOTIFICATION_OPENED.equals(action) || NOTIFICATION_DISMISSED.equals(action)) {
            notificationAction(intent, NOTIFICATION_OPENED.equals(action));
        }
        return START_STICKY;
    }

    private void notificationAction(Intent intent, boolean opened) {
        NotificationHandler handler = AdpPushClient.get().notificationHandler;
        try {
            ChabokNotification notification = new ChabokNotification(PushMessage.fromJson(
                    intent.getStringExtra("message"), intent.getStringExtra("channel")));
            ChabokNotificationAction action = new ChabokNotificationAction(opened
                    ? ChabokNotificationAction.ActionType.Opened : ChabokNotificationAction.ActionType.Dismissed);
            if (handler.notificationOpened(notification, action) && opened) {
                startActivity(new Intent(this, handler.getActivityClass(notification))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            // a broken message is not opened
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
