/*
 * Callback for PushConstants results that takes no action on either success or failure; the client
 * argument is not kept.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class NoOpCallback implements Callback<installation.PushConstants> {


    public NoOpCallback(AdpPushClient pusher) {
    }


    @Override
    public final void onSuccess(installation.PushConstants result) {
        // do nothing
    }

    @Override
    public final void onFailure(Throwable error) {
        // do nothing
    }
}
