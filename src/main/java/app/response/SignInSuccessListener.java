package app.response;

public final class SignInSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final com.google.android.gms.tasks.TaskCompletionSource completionSource;

    public SignInSuccessListener(final FederatedSignIn task, final com.google.android.gms.tasks.TaskCompletionSource taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onSuccess(final Object o) {
        // The result must be an AuthResult; anything else throws ClassCastException before
        // the task is completed.
        AuthResult result = (AuthResult)o;
        this.completionSource.setResult(result);
        FederatedSignIn.onTaskFinished();
    }
}
