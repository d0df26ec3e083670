/*
 * Subscribes to a topic on a background thread through the client of the shared PushServiceManager
 * connection, logging the topic first. It then clears the manager's subscription dirty state and
 * reports the result to the callback.
 */
package app.push.internal;

import android.os.AsyncTask;
import android.util.Log;

import com.adpdigital.push.Callback;

public final class LoggedSubscribeTask extends AsyncTask<Void, Void, Boolean> {
    public final boolean persistent;
    public final PushServiceManager manager;
    public final String topic;
    public final Callback callback;
    public LoggedSubscribeTask(PushServiceManager manager, String topic, boolean persistent, Callback callback) {
        super();
        this.manager = manager;
        this.topic = topic;
        this.persistent = persistent;
        this.callback = callback;
    }
    @Override
    public final Boolean doInBackground(Void... voids) {
        Boolean result = true;
        try {
            Log.d(PushServiceManager.getTag(),
                    "Subscribing on event " + topic);
            // The second argument is 0 for a persistent subscription and 1 otherwise.
            PushServiceManager.connection.client.subscribe(topic, persistent ? 0
                    : 1);
            // Reached only if subscribe did not throw, so the dirty state is cleared only after a
            // successful call.
            PushServiceManager.clearSubscriptionDirty(manager);
        } catch (Exception e) {
            // Failure is reported from the background thread. onPostExecute then skips onSuccess,
            // so the callback hears exactly one outcome.
            callback.onFailure(e);
            result = false;
        }
        return result;
    }
    @Override
    public final void onPostExecute(Boolean result) {
        if (result) {
            // Success is reported on the main thread with the string "true".
            callback.onSuccess("true");
        }
    }
}
