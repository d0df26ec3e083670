/*
 * Handles the deferred deep link result. A non-null Uri is opened through the client's single-task
 * launcher only when a deep link response listener is set and returns true.
 */
package app.push.internal;

import android.net.Uri;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class DeferredDeeplinkHandler implements Callback<Uri> {
    public final AdpPushClient client;

    public DeferredDeeplinkHandler(AdpPushClient pusher) {
        this.client = pusher;
    }


    @Override
    public final void onSuccess(Uri result) {
        try {
            if (result != null && this.client.onDeeplinkResponseListener != null) {
                if (this.client.onDeeplinkResponseListener.launchReceivedDeeplink(result)) {
                    this.client.launchSingleTaskUri(result.toString(), "Open deferred deep link");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failures to fetch the deferred link have an empty handler.
     */
    @Override
    public final void onFailure(Throwable error) {
    }
}
