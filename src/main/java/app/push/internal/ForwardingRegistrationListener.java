/*
 * Bridges a registration ResultCallback, whose success carries no value, to a Callback. On success
 * it hands over the PushConstants fixed at construction; errors go to onFailure unchanged.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class ForwardingRegistrationListener implements installation.RegistrationResult.ResultCallback {

    public final installation.PushConstants result;
    public final Callback callback;

    public ForwardingRegistrationListener(AdpPushClient client, Callback callback, installation.PushConstants result) {
        this.callback = callback;
        this.result = result;
    }


    @Override
    public final void onSuccess() {
        callback.onSuccess(result);
    }

    @Override
    public final void onError(Throwable error) {
        callback.onFailure(error);
    }
}
