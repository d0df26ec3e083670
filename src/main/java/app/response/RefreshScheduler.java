/*
 * Schedules one refresh task for a Firebase app on the main thread, logging each run that comes
 * due and calling the attached TokenRefreshable. scheduleRefresh and scheduleRetry both cancel any
 * pending run first, so at most one is ever queued.
 */
package app.response;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.logging.Logger;
import com.google.firebase.FirebaseApp;

/**
 * Runs the proactive token refresh of one app. refreshTime is the absolute time (ms) at which the
 * current token expires; the refresh runs five minutes before it. After a failed refresh,
 * scheduleRetry tries again after retryDelay, which starts at 30 s and doubles up to 960 s;
 * retryDelay -1 means no retry is pending.
 */
public final class RefreshScheduler {
    static final long REFRESH_MARGIN_MS = 5 * 60 * 1000L;
    static final long FIRST_RETRY_MS = 30 * 1000L;
    static final long MAX_RETRY_MS = 960 * 1000L;

    private static final Logger LOGGER = new Logger("TokenRefresher", "FirebaseAuth:");

    public volatile long refreshTime;
    public volatile long retryDelay = -1L;
    /** What the refresh asks for a new token; without one a due refresh is only logged. */
    public TokenRefreshable refreshable;

    private final FirebaseApp app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable serves both the planned refresh and the retries, which is why a single
     * removeCallbacks cancels either.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            LOGGER.v("Token refresh is due for " + app.getName());
            if (refreshable != null) {
                refreshable.refreshToken();
            }
        }
    };

    public RefreshScheduler(FirebaseApp firebaseApp) {
        this.app = Preconditions.checkNotNull(firebaseApp);
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public void scheduleRefresh() {
        cancel();
        // Example: a token expiring in 60 minutes gives 3,300,000 ms. A token expiring within 5
        // minutes, or already expired, gives 0 and runs at once.
        long delay = Math.max(refreshTime - System.currentTimeMillis() - REFRESH_MARGIN_MS, 0);
        LOGGER.v("Scheduling refresh in " + delay + " ms");
        handler.postDelayed(refresh, delay);
    }

    public void scheduleRetry() {
        cancel();
        // Successive delays are 30 s, 60 s, 120 s, 240 s, 480 s and 960 s, then stay at 960 s.
        retryDelay = retryDelay == -1L ? FIRST_RETRY_MS : Math.min(retryDelay * 2, MAX_RETRY_MS);
        LOGGER.v("Scheduling retry in " + retryDelay + " ms");
        handler.postDelayed(refresh, retryDelay);
    }

    public void cancel() {
        handler.removeCallbacks(refresh);
    }
}
