/*
 * Posts each push message as one notification. The public entry points drop empty messages and,
 * when a picture URL is given, move the download and the posting to a new thread. post then makes
 * sure the chosen channel exists, picks the small icon, takes the shown time from the push
 * timestamp and attaches the tap intent. Nothing is kept between calls but the context.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lorvavik.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a push message as a notification whose tap starts the given intent: big text, or a big
 * picture downloaded from imageUrl. Messages that ask for sound go to a channel with the default
 * notification sound, the others to a silent one.
 */
public class NotificationHelper {
    /**
     * Two ids are needed because on Android O and later a channel's sound cannot be changed once
     * the channel is created, so sound and silence need separate channels.
     */
    public static final String CHANNEL_SOUND = "messages_sound";
    public static final String CHANNEL_SILENT = "messages_silent";
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, Boolean playSound) {
        showNotificationMessage(title, message, timeStamp, intent, null, playSound);
    }

    /**
     * The picture is fetched on its own thread (this may be called on the main thread); if it
     * cannot be had, the message shows as big text.
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp, final Intent intent,
                                        final String imageUrl, final Boolean playSound) {
        // A null or empty message posts nothing, whatever the title or picture.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            post(title, message, timeStamp, intent, null, playSound);
            return;
        }
        // The download can block for up to both 30 s timeouts, so it and the post run on a worker
        // thread that is neither kept nor joined.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.this.post(title, message, timeStamp, intent, getBitmapFromURL(imageUrl), playSound);
            }
        }).start();
    }

    void post(String title, String message, String timeStamp, Intent intent, Bitmap picture, Boolean playSound) {
        boolean sound = playSound != null && playSound;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
        // Channels exist only from Android O; creating the channel again for every message leaves
        // an existing channel's sound as it was first set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel,
                    context.getString(sound ? R.string.channel_messages_sound : R.string.channel_messages_silent),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sound) {
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            } else {
                notificationChannel.setSound(null, null);
            }
            manager.createNotificationChannel(notificationChannel);
        }
        // A resource id of 0 means the app declares no icon, and a platform chat icon is used
        // instead.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        // Each message gets its own id and request code, so a new one neither replaces the last
        // nor cancels its tap.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        // FLAG_IMMUTABLE stops the intent from being filled in when the tap fires;
        // FLAG_CANCEL_CURRENT drops an earlier pending intent that matches this request code and
        // intent before this one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping removes the notification. The shown time is the push timestamp rather than the
        // posting time, unless the timestamp cannot be parsed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true);
        // The bitmap serves as both the collapsed large icon and the expanded image, and the
        // message moves into the summary line under it.
        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigPicture(picture));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
        }
        // Before Android O there are no channels, so this builder setting is what gives the sound;
        // from O on, the channel's sound applies.
        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        manager.notify(id, builder.build());
    }

    /**
     * The push "timestamp" as Unix seconds or milliseconds; anything else is now.
     */
    static long getTimeMilliSec(String timeStamp) {
        try {
            // trim allows surrounding whitespace; a null or non-numeric stamp throws here and ends
            // in the catch.
            long value = Long.parseLong(timeStamp.trim());
            // Values below 100000000000 are taken as seconds: 1600000000 becomes 1600000000000 ms,
            // while a 13-digit millisecond value passes through as is.
            return value < 100000000000L ? value * 1000L : value;
        } catch (RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            // Any failure, such as a malformed URL, a timeout or an error status that makes
            // getInputStream throw, is caught below and yields null.
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for bytes it cannot decode, which also leads to the
                // big-text layout.
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
