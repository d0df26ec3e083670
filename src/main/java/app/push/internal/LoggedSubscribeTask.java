package app.push.internal;

import android.os.AsyncTask;
import android.util.Log;

import com.adpdigital.push.Callback;

public final class LoggedSubscribeTask extends AsyncTask<Void, Void, Boolean> {
    public final boolean subscribe;
    public final PushServiceManager manager;
    public final String eventName;
    public final Callback callback;
    public LoggedSubscribeTask(PushServiceManager manager, String eventName, boolean subscribe, Callback callback) {
        super();
        this.manager = manager;
        this.eventName = eventName;
        this.subscribe = subscribe;
        this.callback = callback;
    }
    @Override
    public final Boolean doInBackground(Void... voids) {
        Boolean result = true;
        try {
            Log.d(PushServiceManager.getTag(),
                    "Subscribing on event " + eventName);
            PushServiceManager.connection.client.subscribe(eventName, subscribe ? 0
                    : 1);
            PushServiceManager.clearSubscriptionDirty(manager);
        } catch (Exception e) {
            callback.onFailure(e);
            result = false;
        }
        return result;
    }
    @Override
    public final void onPostExecute(Boolean result) {
        if (result) {
            callback.onSuccess("true");
        }
    }
}
