/*
 * Immutable holder pairing a push client and an intent with a reload flag and a check result.
 */
package app.push.internal;

import android.content.Intent;

import com.adpdigital.push.AdpPushClient;

/**
 * Event asking to handle an intent again once a check has finished with its result.
 */
public final class IntentReloadEvent {
    public final AdpPushClient client;
    public final Intent intent;
    public final boolean reload;
    /**
     * Boxed, so unlike reload it can be null.
     */
    public final Boolean result;

    public IntentReloadEvent(AdpPushClient client, Intent intent, boolean reload, Boolean result) {
        this.client = client;
        this.intent = intent;
        this.reload = reload;
        this.result = result;
    }
}
