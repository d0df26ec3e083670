package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ChabokMessage;
import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.DeliveryMessage;
import com.adpdigital.push.EventMessage;
import com.adpdigital.push.NotificationHandler;
import com.adpdigital.push.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Job 2: registering the user and subscribing channels, against mosquitto; the topic rules. */
@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest extends PushTestBase {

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
        await(channel, () -> new ArrayList<>(bus.events).stream().anyMatch(e -> type.isInstance(e)
                && channel.equals(((ChabokMessage) e).getChannel())));
    }

    @Test
    public void registerSubscribesTheUsersTopics() throws Exception {
        initAsG(new NotificationHandler());
        client.getSharedPreferences().edit().putBoolean("deliveryTopic", true).commit();
        // activity_main: register(uid, {User, Name, Mail})
        client.register("7", new String[]{"ali", "Ali", "ali@mail.example"});
        awaitEvent(ConnectionStatus.CONNECTED);
        await("subscription", () -> !client.getSharedPreferences().getBoolean("subscriptionDirty", true));

        peer("unused");
        String user = "app/" + appId + "/user/7/";
        publish(user + "ali", "{\"id\":\"" + appId + "-1\",\"body\":\"Salam\"}");
        publish(user + client.getInstallationId(), "{\"id\":\"" + appId + "-2\",\"body\":\"Salam\"}");
        publish("app/" + appId + "/delivery/7/" + appId + "-0", "{}");
        awaitMessage(PushMessage.class, "7/ali");
        awaitMessage(PushMessage.class, "7/" + client.getInstallationId());
        awaitMessage(DeliveryMessage.class, "app/" + appId + "/delivery/7/" + appId + "-0");
    }

    @Test
    public void channelSubscriptionsSubscribeWhatTheirRulesName() throws Exception {
        initAsG(new NotificationHandler());
        manager().subscribeUser("news", true, callback);   // while disconnected: waits for the connection
        client.register("7", new String[]{"ali"});
        awaitEvent(ConnectionStatus.CONNECTED);
        manager().subscribeUser("private/inbox", true, callback);
        manager().subscribeEvent("match", "goal", true, callback);
        await("three subscriptions", () -> results.size() == 3);
        assertEquals(Arrays.asList("true", "true", "true"), results);

        peer("unused");
        publish("app/" + appId + "/user/public/news", "{\"id\":\"" + appId + "-3\",\"body\":\"news\"}");
        publish("app/" + appId + "/user/7/inbox", "{\"id\":\"" + appId + "-4\",\"body\":\"inbox\"}");
        publish("app/" + appId + "/event/match/goal", "{\"id\":\"" + appId + "-5\"}");
        awaitMessage(PushMessage.class, "public/news");
        awaitMessage(PushMessage.class, "7/inbox");
        awaitMessage(EventMessage.class, "app/" + appId + "/event/match/goal");
    }

    @Test
    public void topicsOnConnectFollowTheStoredSettings() {
        initAsG(new NotificationHandler());
        client.getSharedPreferences().edit().putString("userId", client.encrypt("7"))
                .putStringSet("topics", new HashSet<>(Arrays.asList("ali", "team/red"))).commit();
        PushServiceManager sm = manager();
        String a = "app/" + appId;
        String installation = a + "/user/7/" + client.getInstallationId();

        Object[] args = PushServiceManager.getSubscriptionArgs(sm);
        assertEquals(new HashSet<>(Arrays.asList(a + "/user/7/ali", a + "/user/team/red", installation)),
                new HashSet<>(Arrays.asList((String[]) args[0])));
        assertTrue(Arrays.equals(new int[]{1, 1, 1}, (int[]) args[1]));

        client.getSharedPreferences().edit().putBoolean("deliveryTopic", true).commit();
        assertTrue(Arrays.asList((String[]) PushServiceManager.getSubscriptionArgs(sm)[0]).contains(a + "/delivery/7/#"));

        PushServiceManager.clearSubscriptionDirty(sm);
        assertEquals(0, PushServiceManager.getSubscriptionArgs(sm).length);
    }

    @Test
    public void channelNamesResolveToPublicOrPrivateTopics() {
        initAsG(new NotificationHandler());
        client.getSharedPreferences().edit().putString("userId", client.encrypt("7")).commit();
        PushServiceManager sm = manager();
        String a = "app/" + appId;
        assertEquals(a + "/user/public/news", sm.resolveChannel("news"));
        assertEquals(a + "/user/public/news", sm.resolveChannel("sport/news"));
        assertEquals(a + "/user/7/inbox", sm.resolveChannel("private/inbox"));
        assertEquals(a + "/event/match/goal", sm.buildEventTopic("match", "goal"));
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
