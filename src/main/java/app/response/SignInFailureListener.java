package app.response;

public final class SignInFailureListener implements tasks.FailureListener {
    public final tasks.TaskContext completionSource;

    public SignInFailureListener(final EventSubscribeTask task, final tasks.TaskContext taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        this.completionSource.setException(exception);
        EventSubscribeTask.onTaskFinished();

    }
}
