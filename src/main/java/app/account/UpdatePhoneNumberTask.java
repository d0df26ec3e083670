/*
 * Replaces the account's phone number with a given credential as a task with no result value.
 * buildTask creates a Play services call that, on each run, fetches a token and sends it with the
 * credential, either as two arguments or as one PhoneRequest; execute then rebuilds the user from
 * the inherited app and account info, reports old and new user to the listener and completes.
 */
package app.account;

import request.FeatureSpec;

import request.PhoneRequest;

import com.google.firebase.auth.PhoneAuthCredential;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.response.AuthUser;

import app.response.UserUpdateListener;

public final class UpdatePhoneNumberTask extends BaseTask<Void, UserUpdateListener> {
    private final PhoneAuthCredential phoneCredential;
    
    public UpdatePhoneNumberTask(PhoneAuthCredential phone) {
        super(2);
        // A null credential is rejected here, so the call body can rely on one being present.
        this.phoneCredential = Preconditions.checkNotNull(phone);
    }
    
    @Override
    public final String getOperationName() {
        return "updatePhoneNumber";
    }
    
    @Override
    public final TaskApiCall<TaskClient, Void> buildTask() {
        TaskApiCall.Builder<TaskClient, Void> builder = TaskApiCall.builder();
        
        Feature[] features = null;
        // Only the default mode, with neither flag set, requires the feature.
        if (!useDirectCall && !featuresDisabled) {
            features = new Feature[]{FeatureSpec.FEATURE};
        }
        
        builder.setAutoResolveMissingFeatures(false)
               .setFeatures(features)
               .run((client, context) -> {
                   worker = new TaskWorker<>(this, context);
                   
                   if (useDirectCall) {
                       // The token is fetched when the call runs, not when the task is built, so
                       // each run asks the provider again.
                       String token = tokenProvider.getToken();
                       client.getService().updatePhoneNumber(token, phoneCredential, callbacks);
                   } else {
                       // Unlike UpdateProfileRequest, PhoneRequest takes the token first and
                       // the phone second.
                       PhoneRequest request = new PhoneRequest(
                           tokenProvider.getToken(),
                           phoneCredential
                       );
                       client.getService().sendUpdatePhoneNumberRequest(request, callbacks);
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
