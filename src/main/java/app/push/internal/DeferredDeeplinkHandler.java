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
                String TAG = AdpPushClient.TAG;
                StringBuilder stringBuilder = new StringBuilder();
                String getDeferredDeeplinkString = "Get deferred deep-link (";
                String closed = ")";
                String response = stringBuilder.append(getDeferredDeeplinkString).append(result).append(closed).toString();

                if (this.client.onDeeplinkResponseListener.launchReceivedDeeplink(result)) {
                    String deeplink = result.toString();
                    String source = "Open deferred deep link";
                    this.client.launchSingleTaskUri(deeplink, source);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onFailure(Throwable error) {
        String TAG = AdpPushClient.TAG;
    }
}
