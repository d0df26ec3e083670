/*
 * One instance exists per task, created by BaseTask. The service calls back on it, and each
 * callback routes either to the task's execute or to its current worker.
 */
package app.account;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/**
 * How the account service answers one task: with the account it now holds, with plain completion,
 * or with a failure status, which fails the task with an ApiException.
 */
public final class TaskCallbacks {
    private final BaseTask<?, ?> task;

    public TaskCallbacks(BaseTask<?, ?> task) {
        this.task = task;
    }

    public void onAccountInfo(AccountInfo accountInfo) {
        // Stored before execute is called, because execute reads it.
        task.accountInfo = accountInfo;
        task.execute();
    }

    public void onCompleted() {
        task.execute();
    }

    public void onFailure(Status status) {
        task.worker.fail(new ApiException(status));
    }
}
