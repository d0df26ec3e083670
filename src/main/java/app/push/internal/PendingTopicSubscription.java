/*
 * Holds a topic subscription request until the event bus reports CONNECTED, then calls
 * subscribeUser with the stored persistent flag and callback and unregisters, so it acts once.
 */
package app.push.internal;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;

/**
 * A channel subscription asked for while disconnected: waits on the event bus and subscribes once
 * connected.
 */
public final class PendingTopicSubscription {
    public final PushServiceManager manager;
    public final String topic;
    public final boolean persistent;
    public final Callback callback;
    public PendingTopicSubscription(PushServiceManager manager, String topic, boolean persistent, Callback callback) {
        this.manager = manager;
        this.topic = topic;
        this.persistent = persistent;
        this.callback = callback;
    }
    @SuppressWarnings("unused")
    public final void onEvent(ConnectionStatus result) {
        // Other statuses leave it registered; the subscribe runs before the unregister.
        if (result == ConnectionStatus.CONNECTED) {
            manager.subscribeUser(topic, persistent, callback);
            PushServiceManager.getEventBus(manager).unregister(this);
        }
    }
}
