/*
 * Reads the install referrer from Play and passes the referrer string plus the click and
 * install-begin timestamps to an InstallReferrerReadListener. The constructor schedules a
 * StartConnectionTask at once. Setup results arrive in onInstallReferrerSetupFinished, which
 * either reads the details or calls retryConnection to schedule a RetryConnectionTask 3 seconds
 * later. The connected flag marks a successful read and blocks further connects. At most two
 * retries are scheduled before the timer is cancelled.
 */
package app.push.internal;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

final public class InstallReferrerManager implements InstallReferrerStateListener {
    public final Context context;

    public final InstallReferrerReadListener installReferrerListener;
    /**
     * A single Timer thread runs every scheduled connect task. Once cancelled it accepts no
     * further schedules, so cancelling ends all connect attempts.
     */
    public Timer timer = new Timer();
    /**
     * Becomes true only after a successful read. From then on, retries close the client instead of
     * reconnecting, and startConnection returns early.
     */
    public final AtomicBoolean connected;
    public InstallReferrerClient referrerClient;
    /**
     * Counts the delayed retries already scheduled; retryConnection compares it against a limit of
     * two.
     */
    public int retryCount;

    public InstallReferrerManager(Context context, InstallReferrerReadListener installReferrerListener) {
        this.context = context;
        this.installReferrerListener = installReferrerListener;
        this.connected = new AtomicBoolean(false);
        // The first connect is scheduled with no delay, so it runs on the timer thread rather than
        // inside the constructor.
        this.timer.schedule(new StartConnectionTask(this), 0);
        this.retryCount = 0;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Retrying is the default. A disconnected service, an unavailable service, a developer
        // error and a failed read all retry; feature-not-supported and unknown codes stop.
        boolean shouldRetry = true;
        switch(responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                break;
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // A RemoteException from this read leaves shouldRetry true, so the read is
                    // attempted again through retryConnection.
                    ReferrerDetails referrerDetails = this.referrerClient.getInstallReferrer();
                    String referrer = referrerDetails.getInstallReferrer();
                    long referrerClickTs = referrerDetails.getReferrerClickTimestampSeconds();
                    long referrerInstallTs = referrerDetails.getInstallBeginTimestampSeconds();
                    this.installReferrerListener.onInstallReferrerRead(referrer, referrerClickTs, referrerInstallTs);
                    // Marked connected only after the listener has received the data, so a retry
                    // arriving later just closes the client.
                    this.connected.set(true);
                    shouldRetry = false;
                } catch (RemoteException e) {
                    // retried below
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                shouldRetry = false;
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                break;
            default:
                shouldRetry = false;
        }

        if (shouldRetry) {
            this.retryConnection();
        } else {
            // When no retry follows, the client is released and the timer cancelled, ending all
            // scheduled work.
            this.closeConnection();
            this.timer.cancel();
        }

    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // Support retry when disconnect event is called
        this.retryConnection();
    }

    public final void retryConnection() {
        // After a successful read, a retry request only releases the client.
        if (this.connected.get()) {
            this.closeConnection();
        } else {
            int max_retries = 2;
            // Example: the first retry sees count 0 (1 > 2 is false) and sets it to 1, and the
            // second sets it to 2. The third sees 3 > 2 and cancels the timer, so at most two
            // delayed retries run.
            if (this.retryCount + 1 > max_retries) {
                this.timer.cancel();
            } else {
                this.retryCount++;
                // The retry runs 3000 ms later on the same timer thread.
                this.timer.schedule(new RetryConnectionTask(this), 3000);
            }
        }
    }

    public final void closeConnection() {
        if (this.referrerClient == null) {
            return;
        }
        try {
            // endConnection is called by name through ReflectionUtils. Any exception is swallowed,
            // and the reference is cleared in every case, so the next start builds a fresh client.
            ReflectionUtils.invokeMethod(this.referrerClient, "endConnection");
        } catch (Exception e) {
            // the client is dropped below anyway
        }
        this.referrerClient = null;
    }

    public final void startConnection() {
        if (this.referrerClient != null) {
            try {
                // An existing client is first asked to connect again by reflection; if that call
                // does not throw, no new client is built.
                ReflectionUtils.invokeMethod(this.referrerClient, "startConnection");
                return;
            } catch (Exception e) {
                // a new client is made below
            }
        }
        // close the connection to free the remote referrer client on all the tries
        closeConnection();

        // After a successful read, no new connection is made.
        if (this.connected.get()) {
            return;
        }

        // Without a context no client can be built, so this attempt silently does nothing.
        if (this.context == null) {
            return;
        }

        try {
            // Builds a fresh client and passes this object as the state listener, so setup results
            // come back to onInstallReferrerSetupFinished.
            this.referrerClient = InstallReferrerClient.newBuilder(this.context).build();
            this.referrerClient.startConnection(this);
        } catch (Exception e) {
            // no connection this time
        }

    }
}
