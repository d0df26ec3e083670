// Stand-in for the push SDK's base message (com.adpdigital.push, not served): the id that
// duplicates are found by and the channel it came on.
package com.adpdigital.push;

public class ChabokMessage {

    public String id;
    public String channel;

    /** The broadcast action that a received message is sent with. */
    public String getIntentType() {
        return "com.adpdigital.push.client.MSGRECVD";
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
