/*
 * Failure callback for a token refresh that schedules a retry only for network errors. Any other
 * exception leaves the refresh schedule unchanged.
 */
package app.response;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseNetworkException;

public final class RetryOnFailure implements OnFailureListener {

    public final TokenManager tokenHolder;

    public RetryOnFailure(TokenManager authTokenHolder) {
        this.tokenHolder = authTokenHolder;
    }

    @Override
    public final void onFailure(Exception exc) {
        if (exc instanceof FirebaseNetworkException) {
            RefreshScheduler.getLogger().v("Failure to refresh token; scheduling refresh after failure");
            this.tokenHolder.scheduler.scheduleRetry();
        }
    }
}
