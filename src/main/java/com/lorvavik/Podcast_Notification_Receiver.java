/*
 * Turns notification action broadcasts into player commands. Each action string maps to a local
 * code, and that code either sends a Message with what 2 (pause), 3 (play) or 4 (stop) to the
 * service through G.messenger and asks the list adapter to redraw the playing row, or opens the
 * main activity. STOP_ACTION and CANCEL_ACTION both send the stop code. An unmatched action leaves
 * the code at -1, and nothing happens.
 */
package com.lorvavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.lorvavik.activity.activity_main;

public class Podcast_Notification_Receiver extends BroadcastReceiver {


    public static final String PAUSE_ACTION = "PAUSE_ACTION";
    public static final String PLAY_ACTION = "PLAY_ACTION";
    public static final String STOP_ACTION = "STOP_ACTION";
    public static final String OPEN = "OPEN";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";
    public static int REQUEST_CODE_NOTIFICATION = 1212;
    public static int REQUEST_CODE = 10;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {

            String action = intent.getAction();

            int cmd = -1;
            switch (action) {
                case PAUSE_ACTION:
                    cmd = 0;
                    break;
                case PLAY_ACTION:
                    cmd = 1;
                    break;
                case OPEN:
                    cmd = 2;
                    break;
                case STOP_ACTION:
                    cmd = 3;
                    break;
                case CANCEL_ACTION:
                    cmd = 4;
                    break;
            }


            switch (cmd) {

                case 0:
                    // The what values must equal the service's PAUSE, PLAY and STOP. The redraw
                    // runs as soon as the message is queued, which may be before the service has
                    // handled it.
                    Message message = Message.obtain(null, 2, 0, 0, 0);
                    try {
                        G.messenger.send(message);
                        G.recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    Message messageS = Message.obtain(null, 3, 0, 0, 0);
                    try {
                        G.messenger.send(messageS);
                        G.recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                case 4:
                    Message messageStop = Message.obtain(null, 4, 0, 0, 0);
                    try {
                        G.messenger.send(messageStop);
                        G.recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The activity is opened only when the podcast list screen is not marked
                    // active. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a
                    // non-activity context.
                    if (!G.active_podcast_list_activity) {
                        Intent openActivity = new Intent(G.context, activity_main.class);
                        openActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.context.startActivity(openActivity);
                    }
                    break;
            }
        }
    }
}
