/*
 * Reauthentication failure handler: it sets the exception on the held completion source before
 * calling FederatedSignIn.onTaskFinished. If the source is already complete, setException throws
 * and the finish call never runs.
 */
package app.response;

public final class ReauthFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final com.google.android.gms.tasks.TaskCompletionSource completionSource;

    public ReauthFailureListener(final FederatedSignIn task, final com.google.android.gms.tasks.TaskCompletionSource taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        completionSource.setException(exception);
        FederatedSignIn.onTaskFinished();
    }
}
