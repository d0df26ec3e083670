/*
 * Pairs a JSON data object with the ConnectionEvent status it came with; both fields are public
 * and can be reassigned.
 */
package app.push.internal;

import org.json.JSONObject;

public final class StatusResponse {
    public JSONObject data;
    public ConnectionEvent status;

    public StatusResponse(JSONObject data, ConnectionEvent status) {
        this.data = data;
        this.status = status;
    }
}
