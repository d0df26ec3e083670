// Stand-in for the push SDK's notification (com.adpdigital.push, not served). A push that came over
// the broker has no extras; its message decides.
package com.adpdigital.push;

import android.os.Bundle;

public class ChabokNotification {

    public final PushMessage message;

    public ChabokNotification(PushMessage message) {
        this.message = message;
    }

    public Bundle getExtras() {
        return null;
    }

    public PushMessage getMessage() {
        return message;
    }

    public String getText() {
        return message.getBody();
    }
}
