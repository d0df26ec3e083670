/*
 * Applies a profile change request to the account as a task with no result value. buildTask
 * creates a Play services call whose body fetches a token and sends it with the change request,
 * either as separate arguments or wrapped in an UpdateProfileRequest, depending on the direct-call
 * flag; execute rebuilds the user from the inherited app and account info, reports old and new
 * user to the listener and completes.
 */
package app.account;

import request.UpdateProfileRequest;

import com.google.firebase.auth.UserProfileChangeRequest;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.api.internal.TaskApiCall;

import request.FeatureSpec;

import app.response.AuthUser;

import app.response.UserUpdateListener;

public final class UpdateProfileTask extends BaseTask<Void, UserUpdateListener> {
    private final UserProfileChangeRequest request;
    
    public UpdateProfileTask(UserProfileChangeRequest profile) {
        super(2);
        // Null is rejected at construction with that message, so the call body never sees a
        // missing request.
        this.request = Preconditions.checkNotNull(profile, "request cannot be null");
    }
    
    @Override
    public final String getOperationName() {
        return "updateProfile";
    }
    
    @Override
    public final TaskApiCall<TaskClient, Void> buildTask() {
        TaskApiCall.Builder<TaskClient, Void> builder = TaskApiCall.builder();
        
        Feature[] features = null;
        if (!useDirectCall && !featuresDisabled) {
            // Feature gating is skipped under either flag.
            features = new Feature[]{FeatureSpec.FEATURE};
        }
        
        builder.setAutoResolveMissingFeatures(false)
               .setFeatures(features)
               .run((client, context) -> {
                   // Each run of the call gets its own worker tied to this task and that run's
                   // completion source.
                   worker = new TaskWorker<>(this, context);
                   
                   if (useDirectCall) {
                       String token = tokenProvider.getToken();
                       client.getService().updateProfile(token, request, callbacks);
                   } else {
                       // UpdateProfileRequest takes the profile first and the token second.
                       UpdateProfileRequest authRequest = new UpdateProfileRequest(
                           request, 
                           tokenProvider.getToken()
                       );
                       client.getService().sendUpdateProfileRequest(authRequest, callbacks);
                   }
               });
        
        return builder.build();
    }
    
    @Override
    public final void execute() {
        AuthUser user = UserFactory.createUser(app, accountInfo);
        listener.onUserUpdated(currentUser, user);
        setResult(null);
    }
}
