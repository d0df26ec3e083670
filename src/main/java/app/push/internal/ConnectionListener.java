package app.push.internal;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;

/**
 * Connection status listener
 */
public final class ConnectionListener {
    public final PushServiceManager manager;
    public final String eventName;
    public final boolean subscribe;
    public final Callback callback;
    public ConnectionListener(PushServiceManager manager, String eventName, boolean subscribe, Callback callback) {
        this.manager = manager;
        this.eventName = eventName;
        this.subscribe = subscribe;
        this.callback = callback;
    }
    @SuppressWarnings("unused")
    public final void onEvent(ConnectionStatus result) {
        if (result == ConnectionStatus.CONNECTED) {
            manager.subscribeUser(eventName, subscribe, callback);
            PushServiceManager.getEventBus(manager).unregister(this);
        }
    }
}
