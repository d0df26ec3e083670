/*
 * Turns a callback outcome into an installation event for the receiver: success reports
 * InstallationSuccessfullySent and failure reports FailEventFallbackReq. The result and error
 * values themselves are dropped.
 */
package app.push.internal;

import com.adpdigital.push.Callback;

final public class EventCallback implements Callback<Object> {

    public final InstallationEventReceiver listener;

    public EventCallback(InstallationEventReceiver listener) {
        this.listener = listener;
    }


    @Override
    public final void onSuccess(Object result) {
        this.listener.onEvent(InstallationEvent.InstallationSuccessfullySent);
    }

    @Override
    public final void onFailure(Throwable error) {
        this.listener.onEvent(InstallationEvent.FailEventFallbackReq);
    }
}
