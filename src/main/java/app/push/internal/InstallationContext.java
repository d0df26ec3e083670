/*
 * Immutable holder that groups a push client, the caller's callback and an untyped result object.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

/**
 * One installation request: the client, the caller's callback and the result it gets.
 */
public final class InstallationContext {
    public final AdpPushClient client;
    public final Callback callback;
    /**
     * Declared as Object, so the receiver must cast it to the type it expects.
     */
    public final Object result;

    public InstallationContext(AdpPushClient client, Callback callback, Object result) {
        this.client = client;
        this.callback = callback;
        this.result = result;
    }
}
