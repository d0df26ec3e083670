/*
 * Boolean callback whose success and failure handlers both have empty bodies; the manager argument
 * is not stored.
 */
package app.push.internal;

import com.adpdigital.push.Callback;

final public class LogOnlyCallback implements Callback<Boolean> {


    public LogOnlyCallback(PushServiceManager manager) {
    }


    @Override
    public final void onSuccess(Boolean obj) {
    }

    @Override
    public final void onFailure(Throwable cause) {
    }
}
