/*
 * Timer task that calls startConnection on the given manager when it fires, on the timer's thread.
 */
package app.push.internal;

import java.util.TimerTask;

/**
 * A later attempt to connect to the install referrer service.
 */
public final class RetryConnectionTask extends TimerTask {
    public final InstallReferrerManager manager;

    public RetryConnectionTask(InstallReferrerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startConnection();
    }
}
