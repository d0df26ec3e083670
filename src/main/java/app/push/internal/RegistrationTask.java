/*
 * Runs one registration attempt. If the client has already registered once or is not in the
 * foreground, it clears the client's registering flag and stops. Otherwise it calls
 * updateRegistration with the stored force flag.
 */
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
            this.client.registering = false;
            return;
        }
        if (!this.client.foreground.isForeground()) {
            this.client.registering = false;
            return;
        }
        // On this path the registering flag is not cleared here.
        this.client.updateRegistration(this.forceUpdate);
    }
}
