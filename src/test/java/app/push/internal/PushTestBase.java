/*
 * Shared fixture for the push tests under AppTestRunner. It takes G and its push client, drops any
 * PushServiceManager left behind, and records every event bus post in bus. Tests drive the client
 * through storeUser or register, then poll with await, which idles the main looper so posted work
 * runs. alarm and fireAlarm read Robolectric's shadow AlarmManager and deliver saved intents to
 * PushService. A Paho peer on the same broker publishes and collects "topic payload" strings in
 * received; teardown dismisses the client, unregisters the collector and closes the peer.
 */
package app.push.internal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.PushService;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app: G.onCreate has set the push client up (its app id, handler and deep-link listener)
 * against mosquitto at the broker setting. Gives the tests a peer client on the same broker.
 */
@RunWith(AppTestRunner.class)
public abstract class PushTestBase {

    /**
     * Built from the push.broker.host and push.broker.port system properties; a missing property
     * ends up as the text null in the URL.
     */
    static final String BROKER = "tcp://" + System.getProperty("push.broker.host") + ":"
            + System.getProperty("push.broker.port");
    /** G's app id. */
    static final String APP = "app/YOUR_APP_ID";

    /** Everything posted on the event bus. */
    public static class Collector {
        /**
         * Synchronized because events are posted from the client's threads while the test thread
         * reads them.
         */
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * Taking Object, this single handler receives every event type posted on the default bus.
         */
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    /** A user of this test alone: the broker is shared. */
    final String uid = String.valueOf(System.nanoTime() % 1000000000L);
    final Collector bus = new Collector();
    /**
     * Filled by the peer's message callback on the MQTT client's thread, hence synchronized.
     */
    final List<String> received = Collections.synchronizedList(new ArrayList<>());
    G app;
    AdpPushClient client;
    MqttClient peer;

    @Before
    public void setUpBus() {
        app = (G) RuntimeEnvironment.getApplication();
        client = AdpPushClient.get();
        // a manager left by an earlier test class belongs to an earlier application
        if (PushServiceManager.instance != null) {
            PushServiceManager.instance.disconnect();
            PushServiceManager.instance = null;
        }
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDownPush() throws Exception {
        // Dismiss comes before dropping the singleton so that the connection and its alarms end
        // while the manager can still be reached.
        client.dismiss();
        PushServiceManager.instance = null;
        // Unregistered so the next test's collector is the only one that receives events.
        EventBus.getDefault().unregister(bus);
        if (peer != null) {
            // The peer is disconnected only when connected, and always closed to release it.
            if (peer.isConnected()) {
                peer.disconnect();
            }
            peer.close();
        }
    }

    /** A user stored by an earlier run, as register leaves it: G.onCreate's client connects with it. */
    void storeUser() {
        // The user id is stored in the client's encrypted form, the form register writes.
        client.getSharedPreferences().edit().putString("userId", client.encrypt(uid)).commit();
    }

    PushServiceManager manager() {
        // After setUp cleared the singleton, the first call creates a fresh manager for the
        // current application.
        return PushServiceManager.getInstance(app);
    }

    /** A peer on the broker that collects "topic payload" of what arrives on the filter. */
    void peer(String filter) throws Exception {
        // A nanoTime-based client id keeps peers distinct, since an MQTT broker disconnects a
        // client whose id is reused.
        peer = new MqttClient(BROKER, "peer" + System.nanoTime(), new MemoryPersistence());
        peer.connect();
        // Subscribed at QoS 1; each message is recorded as its topic, a space and its payload.
        peer.subscribe(filter, 1, (topic, message) -> received.add(topic + " " + new String(message.getPayload())));
    }

    void publish(String topic, String payload) throws Exception {
        // QoS 1 and not retained, so later subscribers on the shared broker never receive these
        // messages.
        peer.publish(topic, payload.getBytes("UTF-8"), 1, false);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each pass; 200 passes of 50 ms give the ten seconds, and
        // each pass idles the main looper so callbacks posted to it run.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    void awaitEvent(Object event) throws InterruptedException {
        await(String.valueOf(event), () -> bus.events.contains(event));
    }

    /** PushServiceManager's scheduled alarm with this action, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Matches on the action of the PendingIntent's saved intent and returns the first
            // scheduled alarm that has it.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Delivers the alarm with this action to PushService, as the system would when it goes off. */
    void fireAlarm(String action) {
        // Throws NullPointerException when no alarm with this action is scheduled.
        Intent intent = shadowOf(alarm(action).operation).getSavedIntent();
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }
}
