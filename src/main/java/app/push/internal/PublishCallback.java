/*
 * Wraps a caller's publish callback. Success passes straight through; on failure, when
 * storeOffline is set, the channel, message and persist flag first go to the offline store, and
 * then the error is reported.
 */
package app.push.internal;

import com.adpdigital.push.Callback;

/**
 * Reports a publish to the caller; a failed one that may be stored goes to the offline cache.
 */
public final class PublishCallback implements Callback<Boolean> {
    public final PushServiceManager manager;
    public final Callback<Boolean> listener;
    public final boolean persist;
    public final String channel;
    public final String message;
    public final boolean storeOffline;

    public PublishCallback(PushServiceManager manager, Callback<Boolean> listener, boolean persist,
                           String channel, String message, boolean storeOffline) {
        this.manager = manager;
        this.listener = listener;
        this.persist = persist;
        this.channel = channel;
        this.message = message;
        this.storeOffline = storeOffline;
    }

    @Override
    public final void onSuccess(Boolean result) {
        listener.onSuccess(result);
    }

    @Override
    public final void onFailure(Throwable error) {
        // Storing happens before listener.onFailure, so the message is already cached when the
        // caller learns of the failure. Without storeOffline the failure is only reported.
        if (storeOffline) {
            PushServiceManager.storeOfflineMessage(manager, channel, message, persist);
        }
        listener.onFailure(error);
    }
}
