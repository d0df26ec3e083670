/*
 * Link failure handler: it fails the held TaskCompletionSource with the exception, then calls
 * FederatedSignIn.onTaskFinished. setException throws if the source is already complete, so
 * onTaskFinished is then skipped.
 */
package app.response;

public final class LinkFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final com.google.android.gms.tasks.TaskCompletionSource completionSource;

    public LinkFailureListener(final FederatedSignIn task, final com.google.android.gms.tasks.TaskCompletionSource taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        this.completionSource.setException(exception);
        FederatedSignIn.onTaskFinished();
    }
}
