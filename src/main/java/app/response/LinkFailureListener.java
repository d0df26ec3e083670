package app.response;

public final class LinkFailureListener implements tasks.FailureListener {
    public final tasks.TaskContext completionSource;

    public LinkFailureListener(final EventSubscribeTask task, final tasks.TaskContext taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onFailure(Exception exception) {
        this.completionSource.setException(exception);
        EventSubscribeTask.onTaskFinished();
    }
}
