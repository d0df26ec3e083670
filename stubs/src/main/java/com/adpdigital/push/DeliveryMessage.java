// Stand-in for the push SDK's delivery report (com.adpdigital.push, not served): the report for
// the message whose id ends the delivery topic.
package com.adpdigital.push;

public class DeliveryMessage extends ChabokMessage {

    public final String body;

    public DeliveryMessage(String deliveredMessageId, String body) {
        this.body = body;
        setId(deliveredMessageId);
    }
}
