package app.response;

public final class ReauthFailureListener implements tasks.FailureListener {
    public final tasks.TaskContext completionSource;

    public ReauthFailureListener(final EventSubscribeTask task, final tasks.TaskContext taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        completionSource.setException(exception);
        EventSubscribeTask.onTaskFinished();
    }
}
