/*
 * On a successful Boolean callback, posts an IntentReloadEvent on the event bus of the first
 * client given. The event carries the second client, the held intent, true, and the received flag;
 * a failure posts nothing.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class IntentEventPoster implements Callback<Boolean> {
    public final IntentHolder intentHolder;
    public final AdpPushClient targetClient;
    public final AdpPushClient client;

    public IntentEventPoster(AdpPushClient pusher, AdpPushClient client, IntentHolder intentHolder) {
        this.client = pusher;
        this.targetClient = client;
        this.intentHolder = intentHolder;
    }


    @Override
    public final void onSuccess(Boolean result) {
        // The intent is read from the holder now, not at construction, so a replacement stored in
        // the holder is what gets posted.
        this.client.eventBus.post(new IntentReloadEvent(this.targetClient, intentHolder.getIntent(), true, result));
    }

    @Override
    public final void onFailure(Throwable error) {
        // do nothing
    }
}
