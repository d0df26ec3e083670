/*
 * Decides when proactive token refresh runs: only while at least one listener is registered and
 * the app is not in the background. Each new token sets the scheduler's target time to issue time
 * plus lifetime and resets the retry delay. Changes in listener count start or cancel the
 * schedule. Background state is pushed in through the static helpers by a listener registered with
 * BackgroundDetector in the constructor.
 */
package app.response;

import api.TokenResponse;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.firebase.FirebaseApp;

public final class TokenManager {

    public volatile int listenerCount = 0;

    public final RefreshScheduler scheduler;

    public volatile boolean inBackground = false;

    public TokenManager(FirebaseApp firebaseApp) {
        this(firebaseApp.getApplicationContext(), new RefreshScheduler(firebaseApp));
    }

    public static RefreshScheduler getScheduler(TokenManager tokenManager) {
        return tokenManager.scheduler;
    }

    public final boolean shouldRefresh() {
        return this.listenerCount > 0 && !this.inBackground;
    }

    public final void updateToken(TokenResponse token) {
        if (token == null) {
            return;
        }
        long expiresInSeconds = token.getExpiresIn();
        // Fall back to a one-hour lifetime when none is given
        if (expiresInSeconds <= 0) {
            expiresInSeconds = 3600;
        }
        long issuedAtMillis = token.getIssuedAt();
        RefreshScheduler refreshScheduler = this.scheduler;
        // Lifetime is in seconds and issue time in milliseconds. For example, expiresIn 3600 with
        // issuedAt 1000000 gives a refreshTime of 4600000.
        refreshScheduler.refreshTime = (expiresInSeconds * 1000) + issuedAtMillis;
        refreshScheduler.retryDelay = -1L;
        if (shouldRefresh()) {
            this.scheduler.scheduleRefresh();
        }
    }

    public final void setListenerCount(int i) {
        // Scheduling starts only on the change from zero to a positive count, so going from 2 to 3
        // just stores the count. The count is stored before shouldRefresh runs because
        // shouldRefresh reads it.
        if (i > 0 && this.listenerCount == 0) {
            this.listenerCount = i;
            if (shouldRefresh()) {
                this.scheduler.scheduleRefresh();
                return;
            }
            return;
        }
        // Dropping to zero cancels any pending refresh. Other changes only update the count.
        if (i == 0 && this.listenerCount != 0) {
            this.scheduler.cancel();
        }
        this.listenerCount = i;
    }

    public TokenManager(Context context, RefreshScheduler refreshScheduler) {
        this.scheduler = refreshScheduler;
        // initialize must run before getInstance, and it needs the Application context, so the
        // cast fails for any other context type.
        BackgroundDetector.initialize((Application) context.getApplicationContext());
        BackgroundDetector.getInstance().addListener(new BackgroundStateListener(this));
    }

    public static boolean setInBackground(TokenManager tokenManager, boolean z) {
        tokenManager.inBackground = z;
        return z;
    }

    public static boolean canRefresh(TokenManager tokenManager) {
        return tokenManager.shouldRefresh();
    }

    public final void stopRefresh() {
        this.scheduler.cancel();
    }
}
