/*
 * Keeps the attribute map given at construction. Both the success and the failure handlers have
 * empty bodies, so the outcome of the request is dropped.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

import java.util.HashMap;

final public class IncrementAttributeCallback implements Callback<Object> {
    public final HashMap attributes;

    public IncrementAttributeCallback(AdpPushClient client, HashMap attributes) {
        this.attributes = attributes;
    }


    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void onFailure(Throwable error) {
    }
}
