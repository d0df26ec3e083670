package app.push.internal;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;

public final class ConnectionStatusSender {
    public final PushServiceManager manager;
    public final String eventName;
    public final String eventValue;
    public final boolean subscribe;
    public final Callback callback;
    public ConnectionStatusSender(PushServiceManager manager,
                                  String eventName,
                                  String eventValue,boolean subscribe,  Callback callback) {
        this.manager = manager;
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.subscribe = subscribe;
        this.callback = callback;
    }

    @SuppressWarnings("unused")
    public final void onEvent(ConnectionStatus result) {
        if (result == ConnectionStatus.CONNECTED) {
            manager.subscribeEvent(eventName, eventValue, subscribe, callback);
            PushServiceManager.getEventBus(manager).unregister(this);
        }

    }
}
