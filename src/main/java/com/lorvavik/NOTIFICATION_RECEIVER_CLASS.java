/*
 * Broadcast receiver that reads the incoming intent's action and compares it against two fixed
 * action strings.
 */
package com.lorvavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NOTIFICATION_RECEIVER_CLASS extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // equals is called on the literal, so a null action matches neither branch instead of
        // throwing.
        if ("YOUR_ACTION_01".equals(action)) {

        }else if("YOUR_ACTION_02".equals(action)) {

        }
    }
}
