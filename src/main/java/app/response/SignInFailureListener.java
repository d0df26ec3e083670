/*
 * Sign-in failure handler: it completes the held TaskCompletionSource with the exception and then
 * calls FederatedSignIn.onTaskFinished. A source that is already complete makes setException throw
 * before that call.
 */
package app.response;

public final class SignInFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final com.google.android.gms.tasks.TaskCompletionSource completionSource;

    public SignInFailureListener(final FederatedSignIn task, final com.google.android.gms.tasks.TaskCompletionSource taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        this.completionSource.setException(exception);
        FederatedSignIn.onTaskFinished();

    }
}
