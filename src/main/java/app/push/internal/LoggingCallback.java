/*
 * Callback for any result whose success and failure handlers have empty bodies, so outcomes given
 * to it are dropped; the client argument is not kept.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

final public class LoggingCallback implements Callback<Object> {

    public LoggingCallback(AdpPushClient client) {
    }


    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void onFailure(Throwable error) {
    }
}
