/*
 * Emits a stored JSON payload as a "clientEvent" event once a CONNECTED status arrives. It then
 * unregisters itself from the client's event bus, so the event is sent only once.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.ConnectionStatus;

import org.json.JSONObject;

final public class ClientEventEmitter {

    public final JSONObject payload;
    public final AdpPushClient client;

    public ClientEventEmitter(AdpPushClient pusher, JSONObject payload) {
        this.client = pusher;
        this.payload = payload;
    }

    public final void onEvent(ConnectionStatus result) {
        // Any other status is ignored and leaves this object registered, so it keeps waiting for a
        // later connection.
        if (result == ConnectionStatus.CONNECTED) {
            this.client.emit(EventType.event, "clientEvent", this.client.getInstallationId(), this.payload, true, false);
            this.client.eventBus.unregister(this);
        }
    }
}
