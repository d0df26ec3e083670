/*
 * Tests receiving pushes through G's client. A peer publishes on the user's topic, and the tests
 * check that a repeated id is dispatched once, the notification G's handler builds, the broadcast
 * carrying the body, and the tracking of opening and dismissal back on the broker. connect()
 * registers the user, waits for the subscription, then starts a peer on the track topics so
 * published track events land in received. The drop rules are tested by calling
 * PushServiceManager.handleIncoming directly, and the deep-link test calls the handler without any
 * connection.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.PushMessage;
import com.adpdigital.push.PushService;
import com.lorvavik.G;
import com.lorvavik.activity.activity_main;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Job 4: receiving a push, its notification through G's handler, opening and dismissal, G's deep-link listener. */
public class PushReceiveTest extends PushTestBase {

    /**
     * Set by connect() to the user topic of the name passed to register.
     */
    String userTopic;

    /** G's client, registered as activity_main registers the user; a peer on the track topics. */
    void connect() throws Exception {
        // Name and Mail are stored where the tracked events read them; the opened event is checked
        // for exactly these values.
        G.Name.edit().putString("Name", "Ali").putString("Mail", "ali@mail.example").commit();
        client.register(uid, new String[]{"ali"});
        awaitEvent(ConnectionStatus.CONNECTED);
        // A missing subscriptionDirty flag counts as dirty (default true), so this waits until the
        // client has cleared it after subscribing.
        await("subscription", () -> !client.getSharedPreferences().getBoolean("subscriptionDirty", true));
        userTopic = APP + "/user/" + uid + "/ali";
        // The + wildcard takes any single event segment, so every track event of this installation
        // reaches received.
        peer(APP + "/track/+/" + client.getInstallationId());
    }

    Notification awaitNotification(String id) throws InterruptedException {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up under the hashCode of the message id, which is the id it
        // is expected to be posted with.
        await("notification " + id, () -> shadowOf(nm).getNotification(id.hashCode()) != null);
        return shadowOf(nm).getNotification(id.hashCode());
    }

    long dispatched(String id) {
        // Copies the synchronized list before streaming, since events can be added from another
        // thread while it is read.
        return new ArrayList<>(bus.events).stream()
                .filter(e -> e instanceof PushMessage && id.equals(((PushMessage) e).getId())).count();
    }

    @Test
    public void aPushArrivesOnceWithANotificationFromTheAppsHandler() throws Exception {
        connect();
        String plain = uid + "-plain";
        String rich = uid + "-rich";
        String plainJson = "{\"id\":\"" + plain + "\",\"body\":\"Dars-e jadid\"}";
        publish(userTopic, plainJson);
        // The same id twice: dispatched(plain) must still count 1, so the repeat is dropped.
        publish(userTopic, plainJson);
        // A notification with a mediaUrl is expected to give a notification without the
        // BigTextStyle template and at default rather than max priority.
        publish(userTopic, "{\"id\":\"" + rich + "\",\"body\":\"Film\",\"notification\":{\"mediaUrl\":\"https://portal.example/a.jpg\"}}");

        Notification richNotification = awaitNotification(rich);
        Notification plainNotification = awaitNotification(plain);
        assertEquals(1, dispatched(plain));
        assertEquals("android.app.Notification$BigTextStyle", plainNotification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.PRIORITY_MAX, plainNotification.priority);
        assertNull(richNotification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.PRIORITY_DEFAULT, richNotification.priority);
        // the message's broadcast reaches this app alone
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> plainJson.equals(i.getStringExtra("com.adpdigital.push.client.MSGRECVD_MSGBODY"))).findFirst().get();
        // findFirst().get() throws if no broadcast carried the exact JSON of the plain message as
        // its body extra.
        assertEquals(app.getPackageName(), sent.getPackage());
    }

    @Test
    public void openingAndDismissalAreTrackedWithTheUsersNameAndMail() throws Exception {
        connect();
        String id = uid + "-open";
        publish(userTopic, "{\"id\":\"" + id + "\",\"body\":\"Dars-e jadid\"}");
        Notification notification = awaitNotification(id);

        // Delivering the content intent to PushService must publish notification_opened and start
        // activity_main.
        Robolectric.buildService(PushService.class, shadowOf(notification.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        await("opened", () -> received.size() == 1);
        assertTrue(received.get(0).startsWith(APP + "/track/notification_opened/"));
        // Each received entry is "topic payload"; splitting with limit 2 keeps any spaces inside
        // the JSON.
        JSONObject data = new JSONObject(received.get(0).split(" ", 2)[1]).getJSONObject("data");
        assertEquals("Ali", data.getString("Name"));
        assertEquals("ali@mail.example", data.getString("Mail"));
        assertEquals(activity_main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The delete intent goes the same way and produces the second track message.
        Robolectric.buildService(PushService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        await("dismissed", () -> received.size() == 2);
        assertTrue(received.get(1).startsWith(APP + "/track/notification_dismissed/"));
    }

    @Test
    public void incomingMessagesAreDroppedOrKeptByTheirRules() throws Exception {
        storeUser();
        PushServiceManager sm = manager();
        String topic = APP + "/user/" + uid + "/ali";
        // An expireAt of 1 lies long before now, so this message is expected to be dropped.
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + uid + "-old\",\"body\":\"x\",\"expireAt\":1}");
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + uid + "-b\",\"body\":\"BIBB\"}");
        // A chabokCmd of set-ka-data 60 changes the stored ka-data setting to 60.
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + uid + "-cmd\",\"data\":{\"chabokCmd\":\"set-ka-data 60\"}}");
        assertEquals(60, client.getSharedPreferences().getInt("ka-data", 0));

        // an in-app message on a fresh start waits for the first activity
        String inApp = uid + "-inapp";
        // With no activity started yet, the in-app message is held in pendingInAppMsgs instead of
        // being posted.
        PushServiceManager.handleIncoming(sm, topic, "{\"id\":\"" + inApp + "\",\"body\":\"x\",\"inApp\":true}");
        assertEquals(1, client.getSharedPreferences().getStringSet("pendingInAppMsgs", null).size());
        // Zero PushMessage events covers all four messages above: the expired one, the BIBB body,
        // the command and the held in-app one.
        assertEquals(0, new ArrayList<>(bus.events).stream().filter(e -> e instanceof PushMessage).count());

        // Starting any activity releases the held message: it is dispatched once and the pending
        // set is emptied.
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, dispatched(inApp));
        assertTrue(client.getSharedPreferences().getStringSet("pendingInAppMsgs", null).isEmpty());
    }

    @Test
    public void aDeferredDeepLinkIsLaunchedWhenTheAppsListenerSaysYes() {
        Uri link = Uri.parse("https://buildlearn.example/node/42");
        // onSuccess with a link must start an ACTION_VIEW activity carrying that same link, which
        // needs G's deep-link listener to accept it.
        new DeferredDeeplinkHandler(client).onSuccess(link);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getData());

    }
}
