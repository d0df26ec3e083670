/*
 * Mutable holder for an Intent. Readers that call getIntent see whatever intent is stored at that
 * moment.
 */
package app.push.internal;

import android.content.Intent;

final public class IntentHolder {

    public Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }

    public final Intent getIntent() {
        return this.intent;
    }
}
