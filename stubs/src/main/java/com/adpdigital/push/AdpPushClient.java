// Stand-in for the push SDK's client, com.adpdigital.push.AdpPushClient (the SDK is not served).
// Written from its callers: the app's files (G, activity_main and the screens that track) and the
// project's own app.push.internal, which holds the SDK's core. This class keeps the settings and
// hands the work to PushServiceManager (connect, topics, publish, receive), InstallReferrerManager
// and the app's NotificationHandler. The broker's address is a setting: the system properties
// push.broker.host, push.broker.port and push.broker.secure.
package com.adpdigital.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.push.internal.EventType;
import app.push.internal.InstallReferrerManager;
import app.push.internal.InstallReferrerSaver;
import app.push.internal.LogOnlyCallback;
import app.push.internal.PushServiceManager;
import config.PushConstants;
import de.greenrobot.event.EventBus;

public class AdpPushClient {

    public static final String TAG = "AdpPushClient";
    public static String packageName;
    private static AdpPushClient instance;

    public final EventBus eventBus = EventBus.getDefault();
    public OnDeeplinkResponseListener onDeeplinkResponseListener;
    public boolean registeredOnce;
    public boolean registering;
    public final Foreground foreground = new Foreground();
    final Context context;
    final Class activityClass;
    NotificationHandler notificationHandler = new NotificationHandler();
    boolean development;

    AdpPushClient(Context context, Class activityClass) {
        this.context = context;
        this.activityClass = activityClass;
    }

    public static AdpPushClient get() {
        return instance;
    }

    /**
     * Keeps the app's id and broker credentials, starts reading the install referrer and, once the
     * caller has finished its setup (handler, listener, mode), connects if a user is stored.
     */
    public static AdpPushClient init(final Context context, Class activityClass, String appId,
                                     String apiKey, String username, String password) {
        packageName = context.getPackageName();
        final AdpPushClient client = new AdpPushClient(context, activityClass);
        instance = client;
        client.getSharedPreferences().edit().putString("applicationId", client.encrypt(appId))
                .putString("username", client.encrypt(username))
                .putString("password", client.encrypt(password)).commit();
        client.storeBrokerSettings();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(client.foreground);
        }
        if (!client.hasInstallReferrerData()) {
            new InstallReferrerManager(context, new InstallReferrerSaver(client));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (client.getSharedPreferences().contains("userId")) {
                    PushServiceManager.getInstance(context).connectAsync();
                }
            }
        });
        return client;
    }

    private void storeBrokerSettings() {
        getSharedPreferences().edit()
                .putString("host", System.getProperty("push.broker.host",
                        development ? "sandbox.push.example" : "push.example"))
                .putString("port", System.getProperty("push.broker.port", "8883"))
                .putBoolean("useSecure", Boolean.parseBoolean(System.getProperty("push.broker.secure", "true")))
                .commit();
    }

    public void setDevelopment(boolean development) {
        this.development = development;
        storeBrokerSettings();
    }

    public void addNotificationHandler(NotificationHandler handler) {
        notificationHandler = handler;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        onDeeplinkResponseListener = listener;
    }

    /** Registers the user with the channels to subscribe, and connects or re-subscribes. */
    public void register(String userId, String[] channels) {
        boolean sameUser = userId.equals(decrypt(getSharedPreferences().getString("userId", null)));
        getSharedPreferences().edit().putString("userId", encrypt(userId))
                .putStringSet("topics", new HashSet<>(Arrays.asList(channels)))
                .putBoolean("subscriptionDirty", true).commit();
        updateRegistration(!sameUser);
    }

    /** Connects with the stored settings; forced, an existing connection is dropped first. */
    public void updateRegistration(boolean force) {
        registering = true;
        PushServiceManager sm = PushServiceManager.getInstance(context);
        if (force && PushServiceManager.connection != null) {
            PushServiceManager.connection.disconnectExistingClient();
        }
        if (sm.isConnected()) {
            PushServiceManager.startSync(sm);
        } else {
            sm.connectAsync();
        }
        registeredOnce = true;
        registering = false;
    }

    /** Tracks an event; while disconnected it waits in the offline cache. */
    public void track(String name, JSONObject data) {
        emit(EventType.track, name, getInstallationId(), data, true, true);
    }

    /**
     * Publishes on app/<appId>/<type>/<name>/<installationId>. With storeOffline, a message that
     * finds no connection goes to the offline cache, which is sent after the next connect.
     */
    public void emit(EventType type, String name, String installationId, JSONObject data,
                     boolean persist, boolean storeOffline) {
        PushServiceManager sm = PushServiceManager.getInstance(context);
        String topic = "app/" + sm.applicationId + "/" + type + "/" + name + "/" + installationId;
        String message;
        try {
            message = new JSONObject().put("data", data).put("createdAt", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return;
        }
        if (storeOffline && !sm.isConnected()) {
            PushServiceManager.storeOfflineMessage(sm, topic, message, persist);
        } else {
            sm.publishMessage(topic, message, persist, storeOffline, new LogOnlyCallback(sm));
        }
    }

    /** Disconnects from the broker. */
    public void dismiss() {
        if (PushServiceManager.instance != null) {
            PushServiceManager.instance.disconnect();
        }
    }

    public String getInstallationId() {
        String id = getSharedPreferences().getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getSharedPreferences().edit().putString("installationId", id).commit();
        }
        return id;
    }

    public void launchSingleTaskUri(String uri, String source) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public boolean hasInstallReferrerData() {
        return getSharedPreferences().contains("CHK_INSTALL_REFERRER");
    }

    public String getInstallReferrer() {
        return decrypt(getSharedPreferences().getString("CHK_INSTALL_REFERRER", null));
    }

    public long getInstallReferrerClickTs() {
        return getSharedPreferences().getLong("CHK_INSTALL_REF_CLICK_TS_L", 0);
    }

    public long getInstallReferrerInstallBeginTs() {
        return getSharedPreferences().getLong("CHK_INSTALL_REF_BEGIN_TS_L", 0);
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PushConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** AES with a key made from the package name; null stays null. */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    public boolean isForeground() {
        return foreground.isForeground();
    }

    /** Whether no activity has started since the client was set up. */
    public boolean isFreshStart() {
        return !foreground.started;
    }

    /** The delivery topic is subscribed when the stored setting "deliveryTopic" is on. */
    public boolean deliveryTopicEnabled() {
        return getSharedPreferences().getBoolean("deliveryTopic", false);
    }

    /** Shows a received push, built through the app's handler; opening and dismissing go to PushService. */
    public void notifyNewMessage(PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_HIGH));
        }
        ChabokNotification notification = new ChabokNotification(message);
        int id = message.getId().hashCode();
        String title = message.getNotification() != null ? message.getNotification().optString("title", "") : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(notification.getText())
                .setAutoCancel(true)
                .setContentIntent(actionIntent(PushService.NOTIFICATION_OPENED, message, id))
                .setDeleteIntent(actionIntent(PushService.NOTIFICATION_DISMISSED, message, id));
        if (notificationHandler.buildNotification(notification, builder)) {
            manager.notify(id, builder.build());
        }
    }

    private PendingIntent actionIntent(String action, PushMessage message, int id) {
        Intent intent = new Intent(context, PushService.class).setAction(action)
                .putExtra("message", message.toJson()).putExtra("channel", message.getChannel());
        return PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Counts the started activities; the first start delivers the in-app messages kept until then. */
    public final class Foreground implements Application.ActivityLifecycleCallbacks {
        int count;
        boolean started;

        public boolean isForeground() {
            return count > 0;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            count++;
            if (!started) {
                started = true;
                PushServiceManager.getInstance(context).deliverPendingInAppMessages();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            count--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
