package app.account;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;

/**
 * An account operation run as a TaskApiCall. The service answers through callbacks; execute()
 * then finishes the task, which completes the current run's worker. useDirectCall picks the call
 * with bare arguments (which needs no service feature) over the one with a request object;
 * featuresDisabled drops the feature check of the latter.
 */
public abstract class BaseTask<ResultT, CallbackT> implements TaskBuilder<TaskClient, ResultT> {
    /**
     * Fixed per subclass; GetAccountInfoTask passes 1.
     */
    public final int actionCode;
    public boolean useDirectCall;
    public boolean featuresDisabled;
    /**
     * Null until a runner's accept sets it, and replaced on every run, so results always go to the
     * latest run's completion source.
     */
    public TaskWorker<ResultT> worker;
    /**
     * Created together with the task, so every answer from the service lands on this same task.
     */
    public final TaskCallbacks callbacks = new TaskCallbacks(this);
    public TokenProvider tokenProvider;
    public FirebaseApp app;
    public AccountInfo accountInfo;
    public CallbackT listener;
    public FirebaseUser currentUser;

    public BaseTask(int actionCode) {
        this.actionCode = actionCode;
    }

    public abstract void execute();

    /**
     * Returns this so the flag can be chained before buildTask, which reads it.
     */
    @Override
    public BaseTask<ResultT, CallbackT> withDirectCall() {
        this.useDirectCall = true;
        return this;
    }

    @Override
    public BaseTask<ResultT, CallbackT> withFeaturesDisabled() {
        this.featuresDisabled = true;
        return this;
    }

    /**
     * Needs worker to be set, so it may only be called after a runner has started a run.
     */
    public final void setResult(ResultT result) {
        worker.succeed(result);
    }
}
