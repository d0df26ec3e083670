/*
 * Wraps the completion source of one run. BaseTask.setResult completes it through succeed, and
 * TaskCallbacks.onFailure completes it through fail.
 */
package app.account;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes one run of a task: its result or its failure goes to the run's completion source.
 */
public final class TaskWorker<ResultT> {
    public final BaseTask<ResultT, ?> task;
    private final TaskCompletionSource<ResultT> source;

    public TaskWorker(BaseTask<ResultT, ?> task, TaskCompletionSource<ResultT> source) {
        this.task = task;
        this.source = source;
    }

    public void succeed(ResultT result) {
        // A completion source can be completed only once, so a second answer for the same run
        // makes setResult throw IllegalStateException.
        source.setResult(result);
    }

    public void fail(Exception exception) {
        source.setException(exception);
    }
}
