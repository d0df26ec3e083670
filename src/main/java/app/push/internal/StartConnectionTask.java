/*
 * Timer task whose only work is the manager's startConnection call; it runs on the timer's thread
 * when the timer fires.
 */
package app.push.internal;

import java.util.TimerTask;

/**
 * First attempt to connect to the install referrer service.
 */
public final class StartConnectionTask extends TimerTask {
    public final InstallReferrerManager manager;

    public StartConnectionTask(InstallReferrerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startConnection();
    }
}
