/*
 * Sends an email request for one address through a Play services call and completes without a
 * value. The constructor bundles address, action code settings and action into one EmailRequest;
 * buildTask's body sends either its parts or the whole object, chosen by the inherited direct-call
 * flag.
 */
package app.account;

import request.EmailRequest;

import request.FeatureSpec;

import com.google.firebase.auth.ActionCodeSettings;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.response.UserUpdateListener;

public final class SendVerificationTask extends BaseTask<Void, UserUpdateListener> {
    private final EmailRequest request;
    private final String operationName;
    
    public SendVerificationTask(String email, ActionCodeSettings settings, String action, String operationName) {
        super(4);
        // checkNotEmpty fails fast on a null or empty address, before any request object exists.
        this.request = new EmailRequest(
            Preconditions.checkNotEmpty(email, "email cannot be null or empty"),
            settings,
            action
        );
        this.operationName = operationName;
    }

    @Override
    public final String getOperationName() {
        // Unlike the other tasks, the operation name is supplied by the caller, not a fixed
        // string.
        return operationName;
    }

    @Override
    public final TaskApiCall<TaskClient, Void> buildTask() {
        TaskApiCall.Builder<TaskClient, Void> builder = TaskApiCall.builder();
        
        Feature[] features = null;
        if (!useDirectCall && !featuresDisabled) {
            features = new Feature[]{FeatureSpec.FEATURE};
        }
        
        builder.setAutoResolveMissingFeatures(false)
               .setFeatures(features)
               .run((client, context) -> {
                   // The worker is recreated on every run of the call, bound to this task and that
                   // run's completion source.
                   worker = new TaskWorker<>(this, context);
                   
                   if (useDirectCall) {
                       client.getService().sendEmail(request.getEmail(), request.getEmailArgs(), callbacks);
                   } else {
                       client.getService().sendEmailRequest(request, callbacks);
                   }
               });
        
        return builder.build();
    }

    @Override
    public final void execute() {
        // Unlike the update tasks, no user is rebuilt or reported to the listener; completion is
        // all that happens.
        setResult(null);
    }
}
