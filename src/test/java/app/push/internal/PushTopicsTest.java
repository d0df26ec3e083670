/*
 * Tests which MQTT topics the push client subscribes. The broker tests cover activity_main
 * registering the session user and channel subscriptions requested through PushServiceManager:
 * after subscribing, a peer publishes on each topic and awaitMessage waits for the typed message
 * with the expected channel. The other two tests call PushServiceManager's topic methods directly,
 * with no connection, to check the list sent on connect and how channel names resolve to topics.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ChabokMessage;
import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.DeliveryMessage;
import com.adpdigital.push.EventMessage;
import com.adpdigital.push.PushMessage;
import com.lorvavik.AppTest;
import com.lorvavik.G;
import com.lorvavik.activity.activity_main;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Job 2: activity_main registers the user; channel subscriptions, against mosquitto; the topic rules. */
public class PushTopicsTest extends PushTestBase {

    /**
     * Collects each callback outcome, the result string or the error, in arrival order.
     */
    final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    final Callback<String> callback = new Callback<String>() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailure(Throwable error) {
            results.add(error);
        }
    };

    /** Waits for a received message of this type on this channel. */
    void awaitMessage(Class<?> type, String channel) throws InterruptedException {
        // Copies the list before streaming; the cast assumes each type passed is a ChabokMessage.
        await(channel, () -> new ArrayList<>(bus.events).stream().anyMatch(e -> type.isInstance(e)
                && channel.equals(((ChabokMessage) e).getChannel())));
    }

    @Test
    public void activityMainRegistersTheUserAndSubscribesItsTopics() throws Exception {
        // the session a login left, and the delivery topic turned on
        G.uid.edit().putInt("uid", Integer.parseInt(uid)).putString("User", "ali").putString("Name", "Ali")
                .putString("Mail", "ali@mail.example").commit();
        // Turning deliveryTopic on adds the delivery topic of the user to the subscriptions.
        client.getSharedPreferences().edit().putBoolean("deliveryTopic", true).commit();
        // Firebase is started before activity_main because the activity is started with it in
        // place in every test that opens it.
        AppTest.startFirebase();
        AppTest.start(Robolectric.buildActivity(activity_main.class));
        awaitEvent(ConnectionStatus.CONNECTED);
        await("subscription", () -> !client.getSharedPreferences().getBoolean("subscriptionDirty", true));
        // The topics registered are the session's user, Name and Mail, taken from the stored
        // login.
        assertEquals(new HashSet<>(Arrays.asList("ali", "Ali", "ali@mail.example")),
                client.getSharedPreferences().getStringSet("topics", null));

        // The peer subscribes to an unused filter: it is only needed here to publish.
        peer("unused");
        String user = APP + "/user/" + uid + "/";
        publish(user + "ali", "{\"id\":\"" + uid + "-1\",\"body\":\"Salam\"}");
        // The installation's own topic is subscribed alongside the named topics.
        publish(user + client.getInstallationId(), "{\"id\":\"" + uid + "-2\",\"body\":\"Salam\"}");
        publish(APP + "/delivery/" + uid + "/" + uid + "-0", "{}");
        // A user message's channel is the part after app/<id>/user/, for example uid/ali, while a
        // delivery message carries the full topic.
        awaitMessage(PushMessage.class, uid + "/ali");
        awaitMessage(PushMessage.class, uid + "/" + client.getInstallationId());
        awaitMessage(DeliveryMessage.class, APP + "/delivery/" + uid + "/" + uid + "-0");
    }

    @Test
    public void channelSubscriptionsSubscribeWhatTheirRulesName() throws Exception {
        // Requested while disconnected; its callback is expected only once the connection below is
        // up.
        manager().subscribeUser("news", true, callback);   // while disconnected: waits for the connection
        storeUser();
        awaitEvent(ConnectionStatus.CONNECTED);
        manager().subscribeUser("private/inbox", true, callback);
        manager().subscribeEvent("match" + uid, "goal", true, callback);
        await("three subscriptions", () -> results.size() == 3);
        // Each of the three subscriptions reports success as the string true.
        assertEquals(Arrays.asList("true", "true", "true"), results);

        peer("unused");
        // The plain channel news was subscribed as the public topic user/public/news.
        publish(APP + "/user/public/news", "{\"id\":\"" + uid + "-3\",\"body\":\"news\"}");
        publish(APP + "/user/" + uid + "/inbox", "{\"id\":\"" + uid + "-4\",\"body\":\"inbox\"}");
        publish(APP + "/event/match" + uid + "/goal", "{\"id\":\"" + uid + "-5\"}");
        awaitMessage(PushMessage.class, "public/news");
        awaitMessage(PushMessage.class, uid + "/inbox");
        awaitMessage(EventMessage.class, APP + "/event/match" + uid + "/goal");
    }

    @Test
    public void topicsOnConnectFollowTheStoredSettings() {
        client.getSharedPreferences().edit().putString("userId", client.encrypt(uid))
                .putStringSet("topics", new HashSet<>(Arrays.asList("ali", "team/red"))).commit();
        PushServiceManager sm = manager();
        String a = APP;
        String installation = a + "/user/" + uid + "/" + client.getInstallationId();

        // args[0] holds the topic filters and args[1] their QoS levels, here one QoS of 1 per
        // topic.
        Object[] args = PushServiceManager.getSubscriptionArgs(sm);
        // ali goes under the user's own id, while team/red becomes user/team/red.
        assertEquals(new HashSet<>(Arrays.asList(a + "/user/" + uid + "/ali", a + "/user/team/red", installation)),
                new HashSet<>(Arrays.asList((String[]) args[0])));
        assertTrue(Arrays.equals(new int[]{1, 1, 1}, (int[]) args[1]));

        client.getSharedPreferences().edit().putBoolean("deliveryTopic", true).commit();
        // With deliveryTopic set, the list also holds the user's delivery wildcard.
        assertTrue(Arrays.asList((String[]) PushServiceManager.getSubscriptionArgs(sm)[0]).contains(a + "/delivery/" + uid + "/#"));

        PushServiceManager.clearSubscriptionDirty(sm);
        // Once the dirty flag is cleared there is nothing left to subscribe, and an empty array
        // comes back.
        assertEquals(0, PushServiceManager.getSubscriptionArgs(sm).length);
    }

    @Test
    public void channelNamesResolveToPublicOrPrivateTopics() {
        storeUser();
        PushServiceManager sm = manager();
        String a = APP;
        assertEquals(a + "/user/public/news", sm.resolveChannel("news"));
        // A two-part channel other than private keeps only its last part under public, so
        // sport/news and news name the same topic.
        assertEquals(a + "/user/public/news", sm.resolveChannel("sport/news"));
        assertEquals(a + "/user/" + uid + "/inbox", sm.resolveChannel("private/inbox"));
        assertEquals(a + "/event/match/goal", sm.buildEventTopic("match", "goal"));
        // A channel with three parts is refused with IllegalArgumentException, both here and by
        // buildUserTopic.
        try {
            sm.resolveChannel("a/b/c");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            sm.buildUserTopic("a/b/c");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
