/*
 * Unsubscribes from a topic on a background thread through the client of the shared
 * PushServiceManager connection. It then clears the manager's subscription dirty state and reports
 * one outcome to the callback.
 */
package app.push.internal;

import android.os.AsyncTask;

import com.adpdigital.push.Callback;

public final class UnsubscribeTask  extends AsyncTask<Void, Void, Boolean> {
    public final PushServiceManager manager;
    public final String topic;
    public final Callback callback;
    public UnsubscribeTask(PushServiceManager manager, String topic, Callback callback) {
        this.manager = manager;
        this.topic = topic;
        this.callback = callback;
    }
    @Override
    public final Boolean doInBackground(Void... voids) {
        Boolean result = true;
        try {
            PushServiceManager.connection.client.unsubscribe(topic);
            PushServiceManager.clearSubscriptionDirty(manager);
        } catch (Exception e) {
            // Failure is reported from the background thread, and the false result keeps
            // onPostExecute from also reporting success.
            callback.onFailure(e);
            result = false;
        }
        return result;
    }
    @Override
    public final void onPostExecute(Boolean result) {
        if (result) {
            // Success is reported with the Boolean true, whereas the subscribe tasks pass the
            // string "true".
            callback.onSuccess(true);
        }
    }
}
