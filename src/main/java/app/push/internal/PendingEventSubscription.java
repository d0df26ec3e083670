/*
 * Holds the arguments of one subscribeEvent call until the event bus reports a CONNECTED status,
 * then makes the call and unregisters itself. Other statuses are ignored and leave it registered,
 * so it keeps waiting.
 */
package app.push.internal;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;

/**
 * An event subscription asked for while disconnected: waits on the event bus and subscribes once
 * connected.
 */
public final class PendingEventSubscription {
    public final PushServiceManager manager;
    public final String channel;
    public final String event;
    public final boolean persistent;
    public final Callback callback;
    public PendingEventSubscription(PushServiceManager manager,
                                    String channel,
                                    String event,boolean persistent,  Callback callback) {
        this.manager = manager;
        this.channel = channel;
        this.event = event;
        this.persistent = persistent;
        this.callback = callback;
    }

    @SuppressWarnings("unused")
    public final void onEvent(ConnectionStatus result) {
        // Subscribes before unregistering, so if subscribeEvent throws, the holder stays
        // registered on the bus.
        if (result == ConnectionStatus.CONNECTED) {
            manager.subscribeEvent(channel, event, persistent, callback);
            PushServiceManager.getEventBus(manager).unregister(this);
        }

    }
}
