// Stand-in for the push SDK's push message (com.adpdigital.push, not served), with its JSON form.
package com.adpdigital.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage extends ChabokMessage {

    public String user;
    public String body = "";
    public long createdAt;
    public long expireAt;
    public boolean notify = true;
    public boolean inApp;
    public JSONObject data;
    public JSONObject notification;

    public static PushMessage fromJson(String json, String channel) throws JSONException {
        JSONObject o = new JSONObject(json);
        PushMessage m = new PushMessage();
        m.setId(o.optString("id", null));
        m.setChannel(channel);
        m.user = o.optString("user", null);
        m.body = o.optString("body", "");
        m.createdAt = o.optLong("createdAt", System.currentTimeMillis());
        m.expireAt = o.optLong("expireAt", 0);
        m.notify = o.optBoolean("notify", true);
        m.inApp = o.optBoolean("inApp", false);
        m.data = o.optJSONObject("data");
        m.notification = o.optJSONObject("notification");
        return m;
    }

    public String toJson() {
        try {
            return new JSONObject().put("id", getId()).put("user", user).put("body", body)
                    .put("createdAt", createdAt).put("expireAt", expireAt).put("notify", notify)
                    .put("inApp", inApp).put("data", data).put("notification", notification).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isInApp() {
        return inApp;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getNotification() {
        return notification;
    }
}
