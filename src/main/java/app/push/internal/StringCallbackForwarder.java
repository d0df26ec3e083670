/*
 * Adapts a StringRequest listener to a Callback: a string result goes to onSuccess unchanged and
 * an error to onFailure. The client argument is not stored.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class StringCallbackForwarder implements request.StringRequest.StringListener {
    public final Callback callback;

    public StringCallbackForwarder(AdpPushClient client, Callback callback) {
        this.callback = callback;
    }


    @Override
    public final void onSuccess(String result) {
        this.callback.onSuccess(result);
    }

    @Override
    public final void onError(Throwable error) {
        this.callback.onFailure(error);
    }
}
