/*
 * Reloads the current account as a task with no result value: buildTask wraps a ReloadRunner over
 * this task in a Play services call, and execute rebuilds the user from the inherited app and
 * account info, reports old and new user to the listener, then completes.
 */
package app.account;

import app.response.AuthUser;

import request.FeatureSpec;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.response.UserUpdateListener;

public final class ReloadTask extends BaseTask<Void, UserUpdateListener> {
    public ReloadTask() {
        super(2);
    }
    
    @Override
    public final String getOperationName() {
        return "reload";
    }
    
    @Override
    public final TaskApiCall<TaskClient, Void> buildTask() {
        TaskApiCall.Builder<TaskClient, Void> builder = TaskApiCall.builder();
        
        Feature[] features = null;
        // A feature is required only when neither direct calls nor disabled features were chosen.
        if (!useDirectCall && !featuresDisabled) {
            features = new Feature[]{FeatureSpec.FEATURE};
        }
        
        builder.setAutoResolveMissingFeatures(false)
               .setFeatures(features)
               .run(new ReloadRunner(this));
        
        return builder.build();
    }
    
    @Override
    public final void execute() {
        AuthUser user = UserFactory.createUser(app, accountInfo);
        listener.onUserUpdated(currentUser, user);
        setResult(null);
    }
}
