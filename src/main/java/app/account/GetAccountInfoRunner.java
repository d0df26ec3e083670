/*
 * Runs the getAccountInfo call for a GetAccountInfoTask on the connected TaskClient. It chooses
 * between the bare token call and the ProfileRequest call according to the task's flag. The
 * service's answer goes to the task's callbacks, which then finish the task.
 */
package app.account;

import app.response.AuthUser;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.tasks.TaskCompletionSource;

import request.ProfileRequest;

import android.os.RemoteException;

/**
 * GoogleApi invokes accept with the connected client and the completion source behind the task it
 * hands to the caller.
 */
public final class GetAccountInfoRunner implements RemoteCall<TaskClient, TaskCompletionSource<AuthUser>> {
    /**
     * The same task object is shared with its callbacks, so the worker set here is the one the
     * service's answer reaches.
     */
    public final GetAccountInfoTask task;
    
    public GetAccountInfoRunner(GetAccountInfoTask task) {
        this.task = task;
    }
    
    @Override
    public final void accept(TaskClient client, TaskCompletionSource<AuthUser> source) throws RemoteException {
        // The worker is replaced on every call, so it binds this call's completion source before
        // the request is sent.
        task.worker = new TaskWorker<>(task, source);
        
        if (task.useDirectCall) {
            // Both branches fetch the token when the call runs; only the direct path sends it
            // bare.
            String accessToken = task.tokenProvider.getToken();
            client.getService().sendProfileToken(accessToken, task.callbacks);
        } else {
            String accessToken = task.tokenProvider.getToken();
            ProfileRequest request = new ProfileRequest(accessToken);
            client.getService().sendProfileRequest(request, task.callbacks);
        }
    }
}
