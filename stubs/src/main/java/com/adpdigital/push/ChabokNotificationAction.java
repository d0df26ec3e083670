// Stand-in for the push SDK's notification action (com.adpdigital.push, not served).
package com.adpdigital.push;

public class ChabokNotificationAction {

    public enum ActionType {
        ActionTaken,
        Opened,
        Dismissed
    }

    public ActionType type;

    public ChabokNotificationAction(ActionType type) {
        this.type = type;
    }
}
