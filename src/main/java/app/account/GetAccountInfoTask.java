/*
 * Ties together the pieces of one getAccountInfo run. buildTask makes the TaskApiCall with its
 * feature requirement, the runner sends the call, and execute (reached through TaskCallbacks)
 * turns the returned account into a user. app, listener and currentUser must be set before the
 * run.
 */
package app.account;

import app.response.AuthUser;
import app.response.UserUpdateListener;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;

import request.FeatureSpec;

/**
 * Fetches the account of the current user (GetAccountInfoRunner sends the call), rebuilds the
 * user from it, tells the listener and completes with the new user.
 */
public final class GetAccountInfoTask extends BaseTask<AuthUser, UserUpdateListener> {
    public GetAccountInfoTask() {
        super(1);
    }

    @Override
    public final String getOperationName() {
        return "getAccountInfo";
    }

    @Override
    public final TaskApiCall<TaskClient, AuthUser> buildTask() {
        Feature[] features = null;
        // The feature is required only for the request-object call. The bare call, or a disabled
        // check, leaves features null, so no feature check is made.
        if (!useDirectCall && !featuresDisabled) {
            features = new Feature[]{FeatureSpec.FEATURE};
        }
        return TaskApiCall.<TaskClient, AuthUser>builder()
                .setAutoResolveMissingFeatures(false)
                .setFeatures(features)
                .run(new GetAccountInfoRunner(this))
                .build();
    }

    @Override
    public final void execute() {
        // accountInfo must already hold the service's answer; TaskCallbacks.onAccountInfo stores
        // it before calling execute.
        AuthUser user = UserFactory.createUser(app, accountInfo);
        // The listener is called before the result is set, so it has run by the time the task
        // completes.
        listener.onUserUpdated(currentUser, user);
        setResult(user);
    }
}
