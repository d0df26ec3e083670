/*
 * The call behind a ReloadTask, run by GoogleApi with the connected client. It sends the same
 * profile calls as GetAccountInfoRunner and leaves the answer to the task's callbacks.
 */
package app.account;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import request.ProfileRequest;

/**
 * The call of a ReloadTask: asks the service for the current user's account, with the token bare
 * or in a request object.
 */
public final class ReloadRunner implements RemoteCall<TaskClient, TaskCompletionSource<Void>> {
    private final ReloadTask task;

    public ReloadRunner(ReloadTask task) {
        this.task = task;
    }

    @Override
    public void accept(TaskClient client, TaskCompletionSource<Void> source) throws RemoteException {
        // A fresh worker is created per call and bound to this run's completion source before the
        // request goes out, so the service's answer completes this run.
        task.worker = new TaskWorker<>(task, source);
        if (task.useDirectCall) {
            client.getService().sendProfileToken(task.tokenProvider.getToken(), task.callbacks);
        } else {
            client.getService().sendProfileRequest(new ProfileRequest(task.tokenProvider.getToken()), task.callbacks);
        }
    }
}
