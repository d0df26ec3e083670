/*
 * Adapts a ResultListener of RegistrationResult to a Callback. A successful registration result is
 * passed on unchanged, and an error goes to onFailure.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class CallbackForwarder implements listener.ResultListener<installation.RegistrationResult> {

    public final Callback callback;

    public CallbackForwarder(AdpPushClient client, Callback callback) {
        this.callback = callback;
    }


    @Override
    public final void onSuccess(installation.RegistrationResult result) {
        callback.onSuccess(result);
    }

    @Override
    public final void onError(Throwable error) {
        callback.onFailure(error);
    }
}
