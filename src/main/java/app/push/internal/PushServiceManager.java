/*
 * Keeps one MQTT connection to the push broker alive for the app and carries messages both ways.
 * ConnectTask reloads the stored settings and opens the Paho client through
 * MqttConnection.connect. After a successful connect it starts syncing and resends messages cached
 * while offline. Keep-alive and reconnect timing run on AlarmManager intents aimed at PushService.
 * Incoming payloads go through messageArrived, handleIncoming and parseMessage, are de-duplicated
 * by id, may carry control commands, and are then broadcast and posted on the EventBus. Publishes
 * and subscriptions made while disconnected are registered on the EventBus as pending objects, and
 * most state lives in shared preferences and static fields.
 */
package app.push.internal;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;
import com.adpdigital.push.ChabokMessage;
import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.DeliveryMessage;
import com.adpdigital.push.DeviceEvents;
import com.adpdigital.push.EventMessage;
import com.adpdigital.push.NetworkConnectionIntentReceiver;
import com.adpdigital.push.PushMessage;
import com.adpdigital.push.PushService;
import com.adpdigital.push.ServiceCommand;

import config.PushConstants;
import de.greenrobot.event.EventBus;
import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceManager {

    public static final String TAG = "ZDT.RGI";

    /**
     * Created lazily by getInstance, but the constructor is public as well, so other instances can
     * exist; all of them share the static connection and the static id set.
     */
    public static PushServiceManager instance;

    public EventBus eventBus;

    public Context context;
    /**
     * Static, so every instance and every inner task sees the same connection. initialize replaces
     * it. A null value reads as NOT_INITIALIZED in getStatus and as not connected in isConnected.
     */
    public static MqttConnection connection;
    /**
     * disconnect closes it and sets it to null.
     */
    public LocalBinder<PushServiceManager> binder;

    public AlarmManager alarmManager;
    public NetworkConnectionIntentReceiver networkReceiver;

    /**
     * A single background thread, so scheduled tasks run one after another; it is used for the
     * delayed device-id task.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Shared by all instances. connectionLost and reconnectIfScreenOn only reconnect while this is
     * true.
     */
    public static boolean screenOn = true;
    /**
     * disconnect sets it and initialize resets it; while it is true, connectionLost does not
     * reconnect.
     */
    public boolean cleanUp = false;
    /**
     * Milliseconds to wait before the next RECONNECT alarm. scheduleReconnect doubles it, and
     * resetReconnectDelay sets it back to 2000 after a successful connect.
     */
    public long reconnectDelay;
    /**
     * Taken by the first scheduled keep-alive and held until cancelKeepAlive releases it and sets
     * it back to null.
     */
    public WifiManager.WifiLock wifiLock;
    public WifiManager wifiManager;
    public BroadcastReceiver receiver;
    /**
     * Ids of messages already handled, checked by handleIncoming to drop repeats; each new id also
     * rewrites the dataCache preference.
     */
    public static Collection<String> receivedMessageIds = new BoundedSet<>(200);
    /**
     * Topic and body pairs of in-app messages held back during a fresh start, mirrored to the
     * pendingInAppMsgs preference.
     */
    public Collection<String> inAppMessages = new BoundedSet<>(400);
    public String installationId;
    public String userId;
    public String applicationId;
    public String username;
    public String password;
    public String host;
    public String port;
    public boolean useSecure;

    /**
     * initialize runs here, so building the manager reads preferences and AdpPushClient at once;
     * the reconnect delay starts at 2000 ms.
     */
    public PushServiceManager(Context context) {
        this.eventBus = EventBus.getDefault();
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.reconnectDelay = 2000L;
        initialize();
    }

    public final void initialize() {
        cleanUp = false;
        loadSettings();
        // The new MqttConnection tries to build its client from the settings just loaded; missing
        // ids leave the client null until connect runs.
        connection = new MqttConnection();
    }

    /**
     * Ids and credentials are stored encrypted and pass through AdpPushClient.decrypt, while host
     * and port are used as stored. useSecure defaults to true, so a missing setting selects ssl.
     * ConnectTask calls this again before every attempt, so changed preferences apply on the next
     * connect.
     */
    public final void loadSettings() {
        AdpPushClient client = AdpPushClient.get();
        installationId = client.getInstallationId();
        userId = client.decrypt(getPrefs().getString("userId", null));
        applicationId = client.decrypt(getPrefs().getString("applicationId", null));
        username = client.decrypt(getPrefs().getString("username", null));
        password = client.decrypt(getPrefs().getString("password", null));
        host = getPrefs().getString("host", null);
        port = getPrefs().getString("port", null);
        useSecure = getPrefs().getBoolean("useSecure", true);
    }

    public final String getUserTopic(String user, String topic) {
        // For example, user bob and topic news give app/<applicationId>/user/bob/news.
        return "app/" + applicationId + "/user/" + user + "/" + topic;
    }

    /**
     * Returns the fourth and fifth segments of the topic, joined by a slash.
     *
     * @param topic the message topic
     * @return the channel key
     */
    public static String getChannelKey(String topic) {
        // Needs at least five segments: app/A/user/bob/news gives bob/news, and a shorter topic
        // makes the index throw.
        String[] parts = topic.split("/");
        return parts[3] + "/" + parts[4];
    }

    public static String getTopicSegment(String topic) {
        String parts[] = topic.split("/");
        // For app/A/user/bob/news this returns news.
        return parts[4];
    }

    public final SharedPreferences getPrefs() {
        return context.getSharedPreferences(
                PushConstants.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public final void dispatchMessage(ChabokMessage push, String msgBody) {
        // Only a PushMessage gets a notification and a broadcast; other message types go to the
        // EventBus alone.
        if (push instanceof PushMessage) {
            PushMessage pm = ((PushMessage) push);
            if (pm.isNotify()) {
                AdpPushClient.get().notifyNewMessage(pm);
            }

            // Both the category and setPackage tie the broadcast to this app's package. It carries
            // the channel and the raw body as extras.
            Intent intent = new Intent();
            intent.setAction(push.getIntentType());
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            intent.putExtra("com.adpdigital.push.client.MSGRECVD_TOPIC", push.getChannel());
            intent.putExtra("com.adpdigital.push.client.MSGRECVD_MSGBODY", msgBody);
            context.sendBroadcast(intent);
        }
        // only post when someone subscribed to this message type
        if (!eventBus.hasSubscriberForEvent(push.getClass()))
            return;

        eventBus.post(push);
    }

    /**
     * Dispatches the in-app messages stored while the app was starting fresh
     * and then clears the stored list.
     */
    public final void deliverPendingInAppMessages() {
        // Entries have the form topic_BAHDRPA_body, as written by handleIncoming. Only the text
        // between the first and second separator is used as the body. An entry without the
        // separator throws on parts[1] and is skipped.
        Set<String> pending = getPrefs().getStringSet("pendingInAppMsgs", null);
        if (pending != null) {
            for (String line : pending) {
                try {
                    String[] parts = line.split("_BAHDRPA_");
                    dispatchMessage(parseMessage(parts[0], parts[1]), parts[1]);
                } catch (Exception e) {
                    // broken entries are skipped
                }
            }
            // The field is replaced by an empty set, and that empty content is written back
            // synchronously. The stored list is therefore cleared only after every entry has been
            // dispatched.
            inAppMessages = new BoundedSet<>(400);
            Set<String> cache = new HashSet<>(Arrays.asList(inAppMessages.toArray(new String[inAppMessages.size()])));
            getPrefs().edit().putStringSet("pendingInAppMsgs", cache).commit();
        }
    }

    /**
     * The EventBus delivers DeviceEvents here while this object is registered; other enum values
     * are ignored.
     */
    public void onEvent(DeviceEvents event) {
        switch (event) {
            case DeviceIdChange:
                // The change is handled one second later on the single scheduled thread, not on
                // the posting thread.
                executor.schedule(new DeviceIdChangeTask(this),
                        1, TimeUnit.SECONDS);
                break;
        }
    }

    public final void publishMessage(String channel, String message,
                                boolean persist, boolean storeOfflinePublish, Callback<Boolean> listener) {
        try {
            // Only exceptions thrown synchronously by sendMessage reach the catch below; later
            // outcomes are reported through PublishCallback.
            sendMessage(channel, message, persist, storeOfflinePublish,
                    new PublishCallback(this, listener, persist, channel, message, storeOfflinePublish));
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    public final void subscribeUser(String topic, final boolean persistent, final Callback<String> listener) {
        // The class lock is shared with subscribeEvent, getStatus, startSync and
        // onEvent(ServiceCommand), so the connected check and the chosen path cannot interleave
        // with them.
        synchronized (PushServiceManager.class) {
            boolean connected = isConnected();
            if (!connected) {
                // While disconnected, the request is registered on the EventBus as a
                // PendingTopicSubscription instead of being sent now.
                eventBus.register(new PendingTopicSubscription(this, topic, persistent, listener));
                return;
            }
            // resolveChannel throws IllegalArgumentException for a name with three or more
            // segments, and that exception reaches the caller.
            final String resolved = resolveChannel(topic);
            new SubscribeTask(this, resolved, persistent, listener).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        }
    }

    public final void subscribeEvent(String channel, String event,
                                boolean persistent, final Callback<String> listener) {
        synchronized (PushServiceManager.class) {
            boolean connected = isConnected();
            if (!connected) {
                eventBus.register(new PendingEventSubscription(this, channel, event, persistent, listener));
                return;
            }
            // For channel orders and event created this gives
            // app/<applicationId>/event/orders/created.
            String eventTopic = buildEventTopic(channel, event);
            new LoggedSubscribeTask(this, eventTopic, persistent, listener).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        }
    }

    /**
     * One segment is a channel of the current user: news gives app/A/user/<userId>/news. Two
     * segments name the user first: bob/news gives app/A/user/bob/news. Anything else, such as
     * a/b/c, throws.
     */
    public final String buildUserTopic(String topic) {
        String[] parts = topic.split("/");
        if (parts.length == 2) {
            return "app/" + applicationId + "/user/" + topic;
        } else if (parts.length == 1) {
            return "app/" + applicationId + "/user/" + userId + "/" + topic;
        } else {
            throw new IllegalArgumentException("Invalid Channel Name " + topic);
        }
    }

    public final String buildEventTopic(String channel, String event) {
        return "app/" + applicationId + "/event/" + channel + "/" + event;
    }

    /**
     * Unlike buildUserTopic, a bare name maps to the public user: MyChannel gives
     * app/A/user/public/MyChannel. A two-segment name containing private/ uses the current userId,
     * and any other two-segment name, such as x/MyChannel, keeps only MyChannel under public.
     */
    public final String resolveChannel(String topic) {
        String[] parts = topic.split("/");
        if (parts.length == 1) { //like MyChannel
            return getUserTopic("public", topic);
        } else if (parts.length == 2) {
            if (topic.contains("private/")) //like private/MyChannel
                return getUserTopic(userId, parts[1]);
            return getUserTopic("public", parts[1]);
        }
        throw new IllegalArgumentException("Invalid Channel Name " + topic);
    }

    public static void reserved() {
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public static String getBrokerUrl(PushServiceManager sm) {
        String protocol = sm.useSecure ? "ssl://" : "tcp://";
        return protocol + sm.host + ":" + sm.port;
    }

    /**
     * The ids are joined in the order application, user, installation, for example A/U/I. A
     * missing id throws IllegalStateException, and ConnectTask then does not schedule a reconnect.
     */
    public static String getClientId(PushServiceManager sm) {
        if (sm.applicationId == null) {
            throw new IllegalStateException("appId not set");
        } else if (sm.userId == null) {
            throw new IllegalStateException("userId not set");
        } else if (sm.installationId == null) {
            throw new IllegalStateException("installationId not set");
        }
        return sm.applicationId + "/" + sm.userId + "/" + sm.installationId;
    }

    /**
     * Returns an empty array when subscriptionDirty is false. The flag defaults to true, so until
     * clearSubscriptionDirty runs, the full list is built: a two-element array of topic strings
     * and matching QoS values, all 1.
     */
    public static Object[] getSubscriptionArgs(PushServiceManager sm) {
        Set<String> channelSet = sm.getPrefs().getStringSet("topics", new HashSet<String>());
        String[] channels = channelSet.toArray(new String[channelSet.size()]);
        if (!sm.getPrefs().getBoolean("subscriptionDirty", true)) {
            return new Object[0];
        }

        List<String> topics = new ArrayList<>();
        List<Integer> qos = new ArrayList<>();
        for (String channel : channels) {
            topics.add(sm.buildUserTopic(channel));
            qos.add(1);
        }

        // topic of this installation
        topics.add(sm.buildUserTopic(sm.installationId));
        qos.add(1);

        if (AdpPushClient.get().deliveryTopicEnabled()) {
            topics.add("app/" + sm.applicationId + "/delivery/" + sm.userId + "/#");
            qos.add(1);
        }
        int[] qosArray = new int[qos.size()];
        int index = 0;
        for (Integer q : qos) {
            qosArray[index++] = q;
        }

        return new Object[]{topics.toArray(new String[topics.size()]), qosArray};


    }

    /**
     * Mobile data reads ka-data and any other network reads ka-wifi. A missing or zero value falls
     * back to 180 or 300 seconds. The stored int is cast to short, and the remote set-ka-*
     * commands in handleIncoming write these keys.
     */
    public final short getKeepAliveInterval() {
        short keepAliveInterval;
        if (NetworkUtils.isConnectedMobile(context)) {
            keepAliveInterval = (short) getPrefs().getInt(
                    "ka-data", 0);
            if (keepAliveInterval == 0)
                keepAliveInterval = 180;
        } else {
            keepAliveInterval = (short) getPrefs().getInt(
                    "ka-wifi", 0);
            if (keepAliveInterval == 0)
                keepAliveInterval = 300;
        }
        return keepAliveInterval;
    }

    public static boolean isNetworkConnected(PushServiceManager sm) {
        return NetworkUtils.isConnected(sm.context);
    }

    /**
     * Paho callback and holder of the client. It lives in the static connection field and reaches
     * the manager through its static helpers.
     */
    public final class MqttConnection implements MqttCallback {

        /**
         * ConnectTask sets this before an attempt and clears it when the attempt ends;
         * connectionLost also clears it. getStatus and connectAsync read it.
         */
        public boolean connecting;
        public IMqttClient client;

        public MqttConnection() {
            // A failure here, such as a missing id, leaves client null; connect builds a fresh
            // client in any case.
            try {
                client = new MqttClient(getBrokerUrl(PushServiceManager.this),
                        getClientId(PushServiceManager.this), null);
            } catch (Exception e) {
                // the client is created again on connect
            }
        }

        public final void connect() throws Exception {
            // Pending keep-alive and reconnect alarms are cancelled first, so neither fires during
            // the attempt.
            cancelKeepAlive();
            cancelReconnect();

            client = new MqttClient(getBrokerUrl(PushServiceManager.this),
                    getClientId(PushServiceManager.this), null);
            // The callback is set before connecting, so lost connections, arrivals and deliveries
            // reach this object from the start.
            client.setCallback(this);

            MqttConnectOptions options = new MqttConnectOptions();
            // Version 4 is MQTT 3.1.1. A clean session of false asks the broker to keep the
            // session and its subscriptions between connects.
            options.setMqttVersion(4);
            options.setUserName(getUsername(PushServiceManager.this));
            options.setPassword(getPassword(PushServiceManager.this).toCharArray());
            options.setCleanSession(false);
            // The same getKeepAliveInterval value sets the broker keep-alive and, in milliseconds,
            // the keep-alive alarm.
            options.setKeepAliveInterval(getKeepAliveSeconds(PushServiceManager.this));
            options.setConnectionTimeout(30);
            // Blocks until connected or throws. On failure the alarms stay cancelled, and
            // ConnectTask decides whether to reconnect.
            client.connect(options);

            // Reached only after a successful connect: it restarts the keep-alive alarm and resets
            // the backoff to 2000 ms.
            scheduleKeepAlive(PushServiceManager.this);
            resetReconnectDelay(PushServiceManager.this);
        }

        @Override
        public final void connectionLost(Throwable cause) {
            // Reconnects at once only with a network, the screen on and no disconnect requested;
            // otherwise nothing is scheduled here.
            connecting = false;
            getEventBus(PushServiceManager.this).post(ConnectionStatus.DISCONNECTED);
            cancelKeepAlive();
            if (isNetworkConnected(PushServiceManager.this)
                    && isScreenOn()
                    && !isCleanUp(PushServiceManager.this)) {
                connectAsync();
            }
        }

        @Override
        public final void deliveryComplete(IMqttDeliveryToken token) {
            // A completed delivery counts as activity and moves the keep-alive alarm back by a
            // full interval.
            scheduleKeepAlive(PushServiceManager.this);
            handleDelivery(PushServiceManager.this, token);
        }

        /**
         * Disconnect waits up to 5000 ms. DISCONNECTED is posted only when that call returns
         * normally, and close is tried either way.
         */
        public final void disconnectExistingClient() {
            if (client == null) {
                return;
            }
            // disconnect
            if (client.isConnected()) {
                try {
                    client.disconnect(5000);
                    getEventBus(PushServiceManager.this).post(ConnectionStatus.DISCONNECTED);
                } catch (Exception e) {
                    // the client is closed below anyway
                }
            }
            // close
            try {
                client.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }

        public final boolean isConnected() {
            if (client == null)
                return false;
            return client.isConnected();
        }

        public final boolean isConnecting() {
            return connecting;
        }

        @Override
        public final void messageArrived(String topic, MqttMessage message)
                throws Exception {
            // Each arrival moves the keep-alive alarm back. The payload bytes are decoded with the
            // platform default charset.
            scheduleKeepAlive(PushServiceManager.this);
            handleIncoming(PushServiceManager.this, topic, new String(message.getPayload()));
        }

        public final void setConnecting(boolean connecting) {
            this.connecting = connecting;
        }
    }

    /**
     * Holds the service weakly, so the binder does not keep it alive. After close the reference is
     * null, and getService must not be called.
     */
    public final class LocalBinder<S> extends Binder {

        public WeakReference<S> reference;

        public LocalBinder(S service) {
            reference = new WeakReference<>(service);
        }

        public final S getService() {
            return reference.get();
        }

        public final void close() {
            reference = null;
        }
    }

    /**
     * Runs when the keep-alive alarm fires. It schedules the next alarm only while the client is
     * connected, so a missing or disconnected client ends the chain of alarms.
     */
    public final class KeepAliveTask extends AsyncTask<Integer, String, Integer> {
        @Override
        public final Integer doInBackground(Integer... keepAlive) {
            if (connection.client == null) {
                return 0;
            }
            try {
                // Paho pings by itself at the keep-alive interval of the connect options
                if (!connection.client.isConnected())
                    return 0;
                scheduleKeepAlive(PushServiceManager.this);
            } catch (Exception e) {
                // a failed keep alive is not retried here
            }
            return 0;
        }
    }

    public final class ConnectTask extends AsyncTask<Integer, String, Integer> {

        /**
         * Runs on the calling thread before execution. It marks the connection as connecting and
         * posts CONNECTING, or returns without posting when an attempt is already under way.
         */
        public ConnectTask() {
            if (connection != null) {
                if (connection.connecting) {
                    return;
                }
                getEventBus(PushServiceManager.this).post(ConnectionStatus.CONNECTING);
                connection.setConnecting(true);
            }
        }

        @Override
        public final Integer doInBackground(Integer... attempt) {
            try {
                // Settings are reloaded first, so ids, credentials or host changed since the last
                // attempt are used.
                reloadSettings(PushServiceManager.this);
                connection.connect();
                getEventBus(PushServiceManager.this).post(ConnectionStatus.CONNECTED);
                // After CONNECTED is posted, syncing starts and then the messages cached while
                // offline are resent.
                startSync(PushServiceManager.this);
                publishOfflineCache(PushServiceManager.this);
            } catch (Exception e) {
                // The failure kind is read from the exception text. Socket timeouts and refused
                // connections get their own events; everything else is a generic error.
                if (e.toString().contains("SocketTimeoutException")) {
                    getEventBus(PushServiceManager.this).post(ConnectionEvent.SOCKET_TIMEOUT);
                } else if (e.toString().contains("ECONNREFUSED")) {
                    getEventBus(PushServiceManager.this).post(ConnectionEvent.CONNECTION_REFUSED);
                } else
                    getEventBus(PushServiceManager.this).post(ConnectionEvent.CONNECTION_ERROR);

                // getClientId throws IllegalStateException when an id is missing, so that case
                // does not retry. Any other failure with a network up schedules a backoff alarm.
                if (isNetworkConnected(PushServiceManager.this)
                        && !(e instanceof IllegalStateException)) {
                    scheduleReconnect();
                }
            }
            // Reached after success or a caught failure, so the flag is cleared and later attempts
            // can start.
            connection.setConnecting(false);
            return 0;
        }
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setScreenOn(boolean screenOn) {
        return PushServiceManager.screenOn = screenOn;
    }

    public static String getUsername(PushServiceManager sm) {
        return sm.username;
    }

    /**
     * Connected is checked before connecting, so a live connection reports CONNECTED even while
     * the connecting flag is still set.
     */
    public ConnectionStatus getStatus() {
        synchronized (PushServiceManager.class) {
            if (connection == null) {
                return ConnectionStatus.NOT_INITIALIZED;
            } else if (connection.isConnected()) {
                return ConnectionStatus.CONNECTED;
            } else if (connection.isConnecting()) {
                return ConnectionStatus.CONNECTING;
            }
            return ConnectionStatus.DISCONNECTED;
        }
    }

    public static String getPassword(PushServiceManager sm) {
        return sm.password;
    }

    /**
     * Starts a connection attempt unless the connection is already connected or connecting.
     */
    public final void connectAsync() {
        // Without a network, nothing starts and no reconnect alarm is set.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (connection != null) {
            if (connection.isConnected() || connection.isConnecting()) {
                return;
            }
        }
        // The task runs on the shared thread pool; its constructor has already marked the
        // connection as connecting.
        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    /**
     * Same checks and same task as connectAsync.
     */
    public final void reconnectNow() {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        if (connection != null) {
            if (connection.isConnecting() || connection.isConnected()) {
                return;
            }
        }
        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});

    }

    public static PushServiceManager getInstance(Context c) {
        // Double-checked creation under the class lock; the first context passed is kept and later
        // ones are ignored.
        if (instance == null) {
            synchronized (PushServiceManager.class) {
                if (instance == null)
                    instance = new PushServiceManager(c);
            }
        }
        return instance;
    }

    /**
     * Check if the service is actually running
     */
    public static boolean isRunning(Context context) {
        // A running service whose class name matches PushService counts as running.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PushService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static EventBus getEventBus(PushServiceManager pushServiceManager) {
        return pushServiceManager.eventBus;
    }

    /**
     * Request code 0 with the same class and action gives matching PendingIntents. That lets
     * cancel remove an alarm set earlier for the same action.
     */
    public final PendingIntent createPendingIntent(String action) {
        Intent i = new Intent();
        i.setClass(context, PushService.class);
        i.setAction(action);
        return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Doubling starts from the current delay. From 2000 the waits are 4000, 8000, 16000, 32000,
     * 64000 and then 120000, since 128000 is capped. The next call finds 120000, resets to 2000
     * and waits 4000 again.
     */
    public void scheduleReconnect() {
        // the delay doubles up to two minutes and then starts over
        if (reconnectDelay >= 120000L) {
            reconnectDelay = 2000L;
        }
        reconnectDelay = Math.min(reconnectDelay * 2,
                120000L);
        PendingIntent pi = createPendingIntent("RECONNECT");
        // An earlier RECONNECT alarm is cancelled, so only one is pending. RTC_WAKEUP counts
        // wall-clock time and wakes the device.
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + reconnectDelay, pi);
    }

    public void cancelReconnect() {
        PendingIntent pi = createPendingIntent(
                "RECONNECT");
        alarmManager.cancel(pi);
    }

    public final void cancelKeepAlive() {
        PendingIntent pi = createPendingIntent(
                "KEEP_ALIVE");
        alarmManager.cancel(pi);
        // Releasing the lock taken by scheduleKeepAlive here means it is held only while a
        // keep-alive alarm is pending.
        if (wifiLock != null) {
            try {
                wifiLock.release();
            } catch (Exception e) {
                // the lock is dropped anyway
            }
            wifiLock = null;
        }
    }

    public void onEvent(String v) {
    }

    /**
     * Only takes the class lock and reads the status; the result is discarded.
     */
    public void onEvent(ServiceCommand command) {
        synchronized (PushServiceManager.class) {
            // only reads the current status
            getStatus();
        }
    }

    public final void disconnect() {
        // cleanUp is set first, so a connection loss reported during teardown does not start a
        // reconnect from connectionLost.
        cleanUp = true;
        if (connection != null)
            connection.disconnectExistingClient();
        cancelKeepAlive();
        cancelReconnect();
        // Stops PushService, unregisters both receivers and closes the binder, then takes this
        // object off the EventBus. cleanUp stays true until initialize runs again.
        context.stopService(new Intent(context, PushService.class));
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (binder != null) {
            binder.close();
            binder = null;
        }
        eventBus.unregister(this);
    }


    public static void scheduleKeepAlive(PushServiceManager sm) {
        // Seconds become milliseconds: on mobile data with no stored value, 180 gives an alarm
        // 180000 ms ahead. The elapsed-time clock keeps counting during sleep.
        long alarmInterval = sm.getKeepAliveInterval() * 1000;
        PendingIntent pi = sm.createPendingIntent("KEEP_ALIVE");
        sm.alarmManager.cancel(pi);
        // From API 19 a plain set may be delayed by the system, so setExact keeps the alarm on
        // time.
        if (Build.VERSION.SDK_INT < 19) {
            sm.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, pi);
        } else {
            sm.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, pi);
        }

        // The lock is created and acquired only once and then kept across reschedules until
        // cancelKeepAlive.
        if (sm.wifiLock == null) {
            sm.wifiLock = sm.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PushService");
            sm.wifiLock.acquire();
        }
    }

    public static boolean isCleanUp(PushServiceManager sm) {
        return sm.cleanUp;
    }

    public static long resetReconnectDelay(PushServiceManager sm) {
        return sm.reconnectDelay = 2000L;
    }

    public static Context getContext(PushServiceManager sm) {
        return sm.context;
    }

    public static short getKeepAliveSeconds(PushServiceManager sm) {
        return sm.getKeepAliveInterval();
    }

    public static String getTag() {
        return TAG;
    }

    public static void startSync(PushServiceManager pushServiceManager) {
        synchronized (PushServiceManager.class) {
            // Sync starts only on a live connection; ConnectTask calls this right after
            // connecting.
            if (!pushServiceManager.isConnected()) {
                return;
            }
            new SyncTask(pushServiceManager).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        }

    }

    public static void reloadSettings(PushServiceManager pushServiceManager) {
        pushServiceManager.loadSettings();
    }

    /**
     * Checks only the in-memory set of handled ids.
     */
    public static boolean isDuplicate(String id) {
        return receivedMessageIds.contains(id);
    }

    public static void publishOfflineCache(PushServiceManager sm) {
        // The stored set is copied and the preference cleared before anything is sent, so each
        // cached entry is read here only once.
        Collection<String> cache = new HashSet<>(50);

        Set<String> offlines = sm.getPrefs().getStringSet("offlineCache", null);
        if (offlines != null)
            cache.addAll(offlines);

        offlines = new HashSet<>();
        sm.getPrefs().edit().putStringSet("offlineCache", offlines).apply();

        for (String line : cache) {
            // Entries use the topic_:_message_:_1_:_persistent layout of storeOfflineMessage. A
            // message that itself contains _:_ splits into more than four parts and is skipped.
            // Only topic and message are resent, without persist or offline storage.
            String[] parts = line.split("_:_");
            if (parts.length != 4) {
                continue;
            }

            try {
                sm.sendMessage(parts[0], parts[1], false, false,
                        new LogOnlyCallback(sm));
            } catch (Exception e) {
                // the entry is dropped
            }

        }
    }

    /**
     * Stores a message for later publishing, as "topic_:_message_:_1_:_persistent".
     */
    public static void storeOfflineMessage(PushServiceManager sm, String topic, String message, boolean persistent) {
        // The stored lines and the new one are written as a new set instead of the one returned by
        // getStringSet; an identical line is kept only once.
        Collection<String> cache = new HashSet<>(50);

        Set<String> offlines = sm.getPrefs().getStringSet("offlineCache", null);
        if (offlines != null)
            cache.addAll(offlines);

        cache.add(topic + "_:_" + message + "_:_1_:_" + persistent);
        Set<String> stored = new HashSet<>(Arrays.asList(cache.toArray(new String[cache.size()])));
        sm.getPrefs().edit().putStringSet("offlineCache", stored).apply();
    }

    public static void handleDelivery(PushServiceManager sm, IMqttDeliveryToken token) {
        try {
            // Only tokens that still carry their message are reported. The payload must be JSON,
            // otherwise the exception is printed and nothing is posted.
            if (token.getMessage() != null) {
                String strMsg = new String(token.getMessage().getPayload());
                JSONObject jsonMsg = new JSONObject(strMsg);
                StatusResponse se = new StatusResponse(jsonMsg, ConnectionEvent.PublishDelivered);
                sm.eventBus.post(se);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same screen check as connectionLost before reconnecting.
     */
    public static void reconnectIfScreenOn(PushServiceManager sm) {
        if (isScreenOn()) {
            sm.connectAsync();
        }
    }

    public static void clearSubscriptionDirty(PushServiceManager sm) {
        sm.getPrefs().edit().putBoolean("subscriptionDirty", false).apply();
    }

    public static void cancelReconnectTimer(PushServiceManager sm) {
        sm.cancelReconnect();
    }

    public static void stopReconnectTimer(PushServiceManager sm) {
        sm.cancelReconnect();
    }

    /**
     * A missing or empty user becomes *, and * publishes under public: channel news then goes to
     * app/A/publish/public/news. The user is written back into the message, so toJson carries *.
     */
    public void publish(PushMessage msg, Callback<Boolean> callback) {
        if (msg.getUser() == null || msg.getUser().isEmpty()) {
            msg.setUser("*");
        }

        String user = msg.getUser().equals("*") ? "public" : msg.getUser();
        String topic = "app/" + applicationId + "/publish/" + user + "/" + msg.getChannel();
        publishMessage(topic, msg.toJson(), false, false, callback);
    }

    /**
     * Builds the message object that belongs to the topic; unparsable push data
     * becomes a message whose body describes the error.
     */
    public static ChabokMessage parseMessage(String topic, String body) {
        ChabokMessage message;
        // The topic kind picks the type. app/A/delivery/U/x gives a DeliveryMessage for x, and
        // app/A/event/orders/created gives an EventMessage for orders and created. Any other topic
        // is parsed as push JSON, with getChannelKey as the channel.
        if (topic.contains("/delivery/")) {
            message = new DeliveryMessage(getTopicSegment(topic), body);
            message.setChannel(topic);
        } else if (topic.contains("/event/")) {
            message = new EventMessage(topic.split("/")[3], getTopicSegment(topic), body);
            message.setChannel(topic);
        } else {
            try {
                message = PushMessage.fromJson(body, getChannelKey(topic));
            } catch (Throwable e) {
                String error = "error: " + e.getMessage() + " on received data " + body;
                PushMessage fallback = new PushMessage();
                message = fallback;
                message.setChannel(getChannelKey(topic));
                message.setId("fixMockUUID");
                fallback.setBody(error);
                fallback.setCreatedAt(System.currentTimeMillis());
            }
        }
        return message;
    }

    public static void handleIncoming(PushServiceManager sm, String topic, String body) {
        // Parsing happens before the try, so an exception from parseMessage reaches messageArrived
        // instead of being ignored.
        ChabokMessage push = parseMessage(topic, body);
        try {
            // Messages without an id are dropped before any bookkeeping.
            if (push.getId() == null) {
                return;
            }
            String id = push.getId();
            boolean isNewEntry;
            // A new id is added and the whole set is saved to dataCache. A repeat returns before
            // commands, filters or dispatch run.
            if (isDuplicate(id)) {
                isNewEntry = false;
            } else {
                isNewEntry = receivedMessageIds.add(id);
                Set<String> cache = new HashSet<>(Arrays.asList(receivedMessageIds.toArray(new String[receivedMessageIds.size()])));
                sm.getPrefs().edit().putStringSet("dataCache", cache).apply();
            }
            if (!isNewEntry) {
                return;
            }
            if (push instanceof PushMessage) {
                PushMessage pm = (PushMessage) push;

                if (pm.getData() != null) {
                    // A chabokCmd value in the data makes the message a command. Its first word
                    // picks the action, and the message is never dispatched, even for an unknown
                    // word.
                    String c = pm.getData().optString("chabokCmd", null);
                    if (c != null) {
                        String cmds[] = pm.getData().optString("chabokCmd", "").split(" ");
                        String cmd = cmds[0];
                        switch (cmd.toLowerCase()) {
                            // morgan bob hello publishes hello to bob on channel default. With any
                            // other word count, the fixed text goes to the current userId.
                            case "morgan":
                                String text = "Please enter a text";
                                String user = sm.userId;
                                if (cmds.length == 3) {
                                    user = cmds[1];
                                    text = cmds[2];
                                }
                                try {
                                    PushMessage message = new PushMessage();
                                    message.setId("push-command-" + System.currentTimeMillis());
                                    message.setCreatedAt(System.currentTimeMillis());
                                    message.setBody(text);
                                    message.setChannel("default");
                                    message.setUser(user);
                                    sm.publish(message, new LogOnlyCallback(sm));
                                } catch (Exception e) {
                                    Log.e(TAG, "Error in echo command ", e);
                                }
                                return;
                            // set-ka-data 120 stores 120 seconds for mobile data; zero or a
                            // negative value removes the key, so 180 applies again. A non-numeric
                            // or out-of-range value makes Short.valueOf throw, and the outer catch
                            // drops the message.
                            case "set-ka-data":
                                if (cmds.length > 1) {
                                    short ka = Short.valueOf(cmds[1]);
                                    if (ka > 0) {
                                        sm.getPrefs().edit().putInt("ka-data", ka).commit();
                                    } else {
                                        sm.getPrefs().edit().remove("ka-data").commit();
                                    }
                                }
                                return;
                            // Same as set-ka-data, but for the wifi interval, whose default is
                            // 300.
                            case "set-ka-wifi":
                                if (cmds.length > 1) {
                                    short ka = Short.valueOf(cmds[1]);
                                    if (ka > 0) {
                                        sm.getPrefs().edit().putInt("ka-wifi", ka).commit();
                                    } else {
                                        sm.getPrefs().edit().remove("ka-wifi").commit();
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    }
                }

                // An expireAt of zero or less means no expiry; a time already passed drops the
                // message.
                if (pm.getExpireAt() > 0 && pm.getExpireAt() < System.currentTimeMillis()) {
                    return;
                }

                // Bodies starting with this prefix are dropped. A null body throws here, and the
                // outer catch drops the message.
                if (pm.getBody().startsWith("BIBB")) {
                    return;
                }

                // During a fresh start, in-app messages are kept in inAppMessages and saved
                // synchronously until deliverPendingInAppMessages dispatches them.
                if (pm.isInApp() && AdpPushClient.get().isFreshStart()) {
                    sm.inAppMessages.add(topic + "_BAHDRPA_" + body);
                    Set<String> cache = new HashSet<>(Arrays.asList(sm.inAppMessages.toArray(new String[sm.inAppMessages.size()])));
                    sm.getPrefs().edit().putStringSet("pendingInAppMsgs", cache).commit();
                    return;
                }
            }
            // Delivery and event messages skip every filter above and are dispatched directly.
            sm.dispatchMessage(push, body);
        } catch (Exception e) {
            // malformed messages are ignored
        }
    }

    /**
     * Publishes a message to the broker, or queues it until the connection is established
     */
    public final void sendMessage(final String topic, String msg,
                             final boolean persistent, boolean storeOffline, final Callback<Boolean> callback) {

        // While disconnected nothing is sent; a PendingPublish built from the arguments is
        // registered on the EventBus.
        if (!isConnected()) {
            eventBus.register(new PendingPublish(this, msg, topic, persistent, storeOffline, callback));
            // track events are also reported as a server event while disconnected
            if (topic.contains("app/" + applicationId + "/track/")) {
                JSONObject jsonObjectEvent = new JSONObject();
                try {
                    JSONObject jsonObjectPayload = new JSONObject(msg);
                    // For app/A/track/login the fourth segment, login, is added to the payload as
                    // eventName. The payload must be JSON. The result, with type 2 and the payload
                    // as data, is posted as a NotConnectedToPushTrackEvent status.
                    jsonObjectPayload.put("eventName", topic.split("/")[3]);
                    jsonObjectEvent.put("type", 2);
                    jsonObjectEvent.put("data", jsonObjectPayload);
                    StatusResponse se = new StatusResponse(jsonObjectEvent, ConnectionEvent.NotConnectedToPushTrackEvent);
                    eventBus.post(se);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (topic.contains("app/" + applicationId + "/event/clientEvent/")){
                eventBus.post(ConnectionEvent.NeedToSendWithFallbackRequest);
            }


            return;
        }
        // When connected, the publish runs as a PublishTask on the shared thread pool.
        new PublishTask(this, topic, msg, persistent, storeOffline, callback).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});

    }

}
