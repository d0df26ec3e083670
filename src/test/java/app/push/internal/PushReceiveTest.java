package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.ChabokNotification;
import com.adpdigital.push.ChabokNotificationAction;
import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.NotificationHandler;
import com.adpdigital.push.PushMessage;
import com.adpdigital.push.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 4: receiving a push, its notification, opening and dismissal, the deferred deep link. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest extends PushTestBase {

    /** G.createNotificationHandler's rules, while G is not in this build. */
    static class GHandler extends NotificationHandler {
        final SharedPreferences prefs;

        GHandler(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public boolean buildNotification(ChabokNotification n, NotificationCompat.Builder holder) {
            boolean isRichPush = n.getExtras() != null ? n.getExtras().containsKey("mediaUrl")
                    : n.getMessage().getNotification() != null && n.getMessage().getNotification().has("mediaUrl");
            if (!isRichPush && n.getText() != null) {
                holder.setStyle(new NotificationCompat.BigTextStyle().bigText(n.getText()));
                holder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            return super.buildNotification(n, holder);
        }

        @Override
        public boolean notificationOpened(ChabokNotification n, ChabokNotificationAction action) {
            try {
                JSONObject user = new JSONObject().put("Name", prefs.getString("Name", ""))
                        .put("Mail", prefs.getString("Mail", ""));
                if (action.type == ChabokNotificationAction.ActionType.Opened) {
                    AdpPushClient.get().track("notification_opened", user);
                } else if (action.type == ChabokNotificationAction.ActionType.Dismissed) {
                    AdpPushClient.get().track("notification_dismissed", user);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return super.notificationOpened(n, action);
        }
    }

    String userTopic;

    void connectAsG() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("Name", "Ali").putString("Mail", "ali@mail.example").commit();
        initAsG(new GHandler(prefs));
        client.register("7", new String[]{"ali"});
        awaitEvent(ConnectionStatus.CONNECTED);
        await("subscription", () -> !client.getSharedPreferences().getBoolean("subscriptionDirty", true));
        userTopic = "app/" + appId + "/user/7/ali";
        peer("app/" + appId + "/track/#");
    }

    Notification awaitNotification(String id) throws InterruptedException {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        await("notification " + id, () -> shadowOf(nm).getNotification(id.hashCode()) != null);
        return shadowOf(nm).getNotification(id.hashCode());
    }

    long dispatched(String id) {
        return new ArrayList<>(bus.events).stream()
                .filter(e -> e instanceof PushMessage && id.equals(((PushMessage) e).getId())).count();
    }

    @Test
    public void aPushArrivesOnceWithANotificationFromTheAppsHandler() throws Exception {
        connectAsG();
        String plain = appId + "-plain";
        String rich = appId + "-rich";
        String plainJson = "{\"id\":\"" + plain + "\",\"body\":\"Dars-e jadid\"}";
        publish(userTopic, plainJson);
        publish(userTopic, plainJson);
        publish(userTopic, "{\"id\":\"" + rich + "\",\"body\":\"Film\",\"notification\":{\"mediaUrl\":\"https://portal.example/a.jpg\"}}");

        Notification richNotification = awaitNotification(rich);
        Notification plainNotification = awaitNotification(plain);
        assertEquals(1, dispatched(plain));
        assertEquals("android.app.Notification$BigTextStyle", plainNotification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.PRIORITY_MAX, plainNotification.priority);
        assertNull(richNotification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.PRIORITY_DEFAULT, richNotification.priority);
    }

    @Test
    public void openingAndDismissalAreTrackedWithTheUsersNameAndMail() throws Exception {
        connectAsG();
        String id = appId + "-open";
        publish(userTopic, "{\"id\":\"" + id + "\",\"body\":\"Dars-e jadid\"}");
        Notification notification = awaitNotification(id);

        Robolectric.buildService(PushService.class, shadowOf(notification.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        await("opened", () -> received.size() == 1);
        assertTrue(received.get(0).startsWith("app/" + appId + "/track/notification_opened/"));
        JSONObject data = new JSONObject(received.get(0).split(" ", 2)[1]).getJSONObject("data");
        assertEquals("Ali", data.getString("Name"));
        assertEquals("ali@mail.example", data.getString("Mail"));
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildService(PushService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        await("dismissed", () -> received.size() == 2);
        assertTrue(received.get(1).startsWith("app/" + appId + "/track/notification_dismissed/"));
    }

    @Test
    public void incomingMessagesAreDroppedOrKeptByTheirRules() throws Exception {
        initAsG(new NotificationHandler());
        client.getSharedPreferences().edit().putString("userId", client.encrypt("7")).commit();
        PushServiceManager sm = manager();
        String topic = "app/" + appId + "/user/7/ali";
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + appId + "-old\",\"body\":\"x\",\"expireAt\":1}");
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + appId + "-b\",\"body\":\"BIBB\"}");
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + appId + "-cmd\",\"data\":{\"chabokCmd\":\"set-ka-data 60\"}}");
        assertEquals(60, client.getSharedPreferences().getInt("ka-data", 0));

        // an in-app message on a fresh start waits for the first activity
        String inApp = appId + "-inapp";
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + inApp + "\",\"body\":\"x\",\"inApp\":true}");
        assertEquals(1, client.getSharedPreferences().getStringSet("pendingInAppMsgs", null).size());
        assertEquals(0, new ArrayList<>(bus.events).stream().filter(e -> e instanceof PushMessage).count());

        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, dispatched(inApp));
        assertTrue(client.getSharedPreferences().getStringSet("pendingInAppMsgs", null).isEmpty());
    }

    @Test
    public void aDeferredDeepLinkIsLaunchedWhenTheAppsListenerSaysYes() {
        initAsG(new NotificationHandler());
        Uri link = Uri.parse("https://buildlearn.example/node/42");
        new DeferredDeeplinkHandler(client).onSuccess(link);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getData());

        client.setOnDeeplinkResponseListener(uri -> false);
        new DeferredDeeplinkHandler(client).onSuccess(link);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
