/*
 * Completes an installation request. On success it posts InstallationSuccessfullySent to the
 * client's event bus and hands the request's stored result to its callback. On error it posts
 * FailInstallationReq and passes the error on. In both cases the bus post happens before the
 * callback.
 */
package app.push.internal;

final public class InstallationEventListener implements installation.RegistrationResult.ResultCallback {

    public final InstallationContext request;

    public InstallationEventListener(InstallationContext request) {
        this.request = request;
    }


    @Override
    public final void onSuccess() {
        this.request.client.eventBus.post(InstallationEvent.InstallationSuccessfullySent);
        this.request.callback.onSuccess(this.request.result);
    }

    @Override
    public final void onError(Throwable error) {
        this.request.client.eventBus.post(InstallationEvent.FailInstallationReq);
        this.request.callback.onFailure(error);
    }
}
