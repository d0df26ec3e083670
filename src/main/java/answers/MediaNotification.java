/*
 * Builds and posts the ongoing podcast notification, and cancels it by the same id. show uses the
 * stored context, or G.context when that is null, and creates the low-importance channel on API 26
 * and above. It adds one broadcast PendingIntent per button, all aimed at
 * Podcast_Notification_Receiver with different actions, and stores the manager in
 * G.mNotificationManager. hidden removes what show posted, since both use the same notification
 * id.
 */
package answers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorvavik.G;
import com.lorvavik.Podcast_Notification_Receiver;
import com.lorvavik.R;

/**
 * The podcast player's notification: the title of what plays, pause, play, stop and close buttons, and a tap
 * that opens the app. Each sends its action to Podcast_Notification_Receiver.
 */
public class MediaNotification {
    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * stay equal.
     */
    public static final String CHANNEL_ID = "podcast_player";
    public Context context;

    public MediaNotification(Context context) {
        this.context = context;
    }

    public void show(String title) {
        Context ctx = context != null ? context : G.context;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one again with an existing id does not make a
        // second channel, so calling this on every show is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.podcast_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the user from swiping it away, and only-alert-once lets a repeated show
        // update the notification without sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(ctx.getString(R.string.podcast_playing))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(action(ctx, Podcast_Notification_Receiver.OPEN, Podcast_Notification_Receiver.REQUEST_CODE))
                .addAction(android.R.drawable.ic_media_pause, ctx.getString(R.string.podcast_pause),
                        action(ctx, Podcast_Notification_Receiver.PAUSE_ACTION, Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION))
                .addAction(android.R.drawable.ic_media_play, ctx.getString(R.string.podcast_play),
                        action(ctx, Podcast_Notification_Receiver.PLAY_ACTION, Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION))
                .addAction(android.R.drawable.ic_media_previous, ctx.getString(R.string.podcast_stop),
                        action(ctx, Podcast_Notification_Receiver.STOP_ACTION, Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, ctx.getString(R.string.podcast_close),
                        action(ctx, Podcast_Notification_Receiver.CANCEL_ACTION, Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION));
        G.mNotificationManager = manager;
        // Posting again under the same id replaces the earlier notification, so a second show
        // updates the title in place.
        manager.notify(Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION, builder.build());
    }

    public void hidden() {
        Context ctx = context != null ? context : G.context;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Podcast_Notification_Receiver.REQUEST_CODE_NOTIFICATION);
    }

    /**
     * The buttons share one request code, but each intent carries a different action, so the
     * system keeps them as separate PendingIntents. FLAG_UPDATE_CURRENT refreshes an existing
     * match, and FLAG_IMMUTABLE stops the receiver side from changing it.
     */
    private static PendingIntent action(Context ctx, String action, int requestCode) {
        Intent intent = new Intent(ctx, Podcast_Notification_Receiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
