package app.push.internal;

import com.adpdigital.push.AdpPushClient;

final public class RegistrationTask implements Runnable {

    public final boolean forceUpdate;
    public final AdpPushClient client;

    public RegistrationTask(AdpPushClient client, boolean forceUpdate) {
        this.client = client;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void run() {
        if (this.client.registeredOnce) {
            String TAG = AdpPushClient.TAG;

            this.client.registering = false;
            return;
        }
        if (!this.client.foreground.isForeground()) {
            String TAG = AdpPushClient.TAG;

            this.client.registering = false;
            return;
        }
        String TAG = AdpPushClient.TAG;
        String isForeground = "Registering to Chabok, foreground:";
        StringBuilder stringBuilder = new StringBuilder().append(isForeground);
        stringBuilder.append(this.client.isForeground());

        this.client.updateRegistration(this.forceUpdate);
    }
}
