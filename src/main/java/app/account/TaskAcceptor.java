package app.account;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.tasks.TaskCompletionSource;

import request.ProfileRequest;

import android.os.RemoteException;

public final class TaskAcceptor implements RemoteCall {
    public final AccountOwner owner;
    
    public TaskAcceptor(AccountOwner owner) {
        this.owner = owner;
    }
    
    @Override
    public final void accept(Object client, Object context) throws RemoteException {
        AccountOwner account = owner;
        TaskClient service = (TaskClient) client;
        TaskCompletionSource taskContext = (TaskCompletionSource) context;
        // The worker is replaced on every call, so it binds this call's completion source before
        // the request is sent.
        account.worker = new TaskWorker<>(account, taskContext);
        
        if (account.useDirectCall) {
            // Both branches fetch the token when the call runs; only the direct path sends it
            // bare.
            String accessToken = account.tokenProvider.getToken();
            service.getService().sendProfileToken(accessToken, account.callbacks);
        } else {
            String accessToken = account.tokenProvider.getToken();
            ProfileRequest request = new ProfileRequest(accessToken);
            service.getService().sendProfileRequest(request, account.callbacks);
        }
    }
}
