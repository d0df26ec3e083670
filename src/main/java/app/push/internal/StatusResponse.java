package app.push.internal;

import org.json.JSONObject;

public final class StatusResponse {
    public JSONObject data;
    public InstallationEvent status;

    public StatusResponse(JSONObject data, InstallationEvent status) {
        this.data = data;
        this.status = status;
    }
}
