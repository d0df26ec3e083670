/*
 * Waits for a CONNECTED status, then emits the named track event with its JSON payload and the
 * client's installation id. It unregisters from the event bus right after, so it fires once; any
 * other status keeps it waiting.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.ConnectionStatus;

import org.json.JSONObject;

final public class TrackEventEmitter {

    public final JSONObject payload;
    public final String eventName;
    public final AdpPushClient client;

    public TrackEventEmitter(AdpPushClient pusher, String eventName, JSONObject payload) {
        this.client = pusher;
        this.eventName = eventName;
        this.payload = payload;
    }

    public final void onEvent(ConnectionStatus result) {
        if (result == ConnectionStatus.CONNECTED) {
            this.client.emit(EventType.track, this.eventName, this.client.getInstallationId(), this.payload, true, false);
            this.client.eventBus.unregister(this);
        }

    }
}
