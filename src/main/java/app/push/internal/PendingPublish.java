/*
 * Holds one message with its topic, QoS choice, offline-store flag and callback until the event
 * bus reports CONNECTED, then passes them to sendMessage.
 */
package app.push.internal;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;

/**
 * A message sent while disconnected: waits on the event bus and is sent once connected.
 */
public final class PendingPublish {
    public final PushServiceManager manager;
    public final String message;
    public final String topic;
    public final boolean persistent;
    public final boolean storeOffline;
    public final Callback<Boolean> callback;

    public PendingPublish(PushServiceManager manager, String message, String topic,
                          boolean persistent, boolean storeOffline, Callback<Boolean> callback) {
        this.manager = manager;
        this.message = message;
        this.topic = topic;
        this.persistent = persistent;
        this.storeOffline = storeOffline;
        this.callback = callback;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            // Unregisters first, so even if sendMessage throws, this holder is gone and will not
            // send the message again.
            PushServiceManager.getEventBus(manager).unregister(this);
            // sendMessage takes the topic before the message, the reverse of this constructor's
            // order.
            manager.sendMessage(topic, message, persistent, storeOffline, callback);
        }
    }
}
