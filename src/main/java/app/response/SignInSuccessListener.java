package app.response;

public final class SignInSuccessListener implements tasks.SuccessListener {
    public final tasks.TaskContext completionSource;

    public SignInSuccessListener(final EventSubscribeTask task, final tasks.TaskContext taskContext) {
        this.completionSource = taskContext;
    }

    @Override
    public void onSuccess(final Object o) {
        // The result must be an auth.SignInResult; anything else throws ClassCastException before
        // the task is completed.
        auth.SignInResult result = (auth.SignInResult)o;
        this.completionSource.setResult(result);
        EventSubscribeTask.onTaskFinished();
    }
}
