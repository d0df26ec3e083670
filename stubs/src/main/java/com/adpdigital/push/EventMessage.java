// Stand-in for the push SDK's event message (com.adpdigital.push, not served): an event published
// on app/<appId>/event/<channel>/<event>; its id is the body's "id", or a new one.
package com.adpdigital.push;

import org.json.JSONObject;

import java.util.UUID;

public class EventMessage extends ChabokMessage {

    public final String eventChannel;
    public final String event;
    public final String body;

    public EventMessage(String eventChannel, String event, String body) {
        this.eventChannel = eventChannel;
        this.event = event;
        this.body = body;
        String id = null;
        try {
            id = new JSONObject(body).optString("id", null);
        } catch (Exception e) {
            // a body that is not JSON has no id of its own
        }
        setId(id != null ? id : UUID.randomUUID().toString());
    }
}
