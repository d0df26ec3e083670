/*
 * Background task that subscribes in one call to the topics returned by getSubscriptionArgs and
 * then clears the subscription-dirty flag.
 */
package app.push.internal;

import android.os.AsyncTask;

/**
 * After a connect: subscribes the stored topics when they changed since the last subscription.
 */
public final class SyncTask extends AsyncTask<Void, Void, Boolean> {
    public final PushServiceManager manager;

    public SyncTask(PushServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public final Boolean doInBackground(Void... voids) {
        Object[] args = PushServiceManager.getSubscriptionArgs(manager);
        // An empty array means there is nothing to subscribe; otherwise index 0 holds the topic
        // names and index 1 their matching QoS levels.
        if (args.length == 0) {
            return true;
        }
        try {
            PushServiceManager.connection.client.subscribe((String[]) args[0], (int[]) args[1]);
            // Cleared only after subscribe returns; on an exception the flag stays set and false
            // is returned.
            PushServiceManager.clearSubscriptionDirty(manager);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
