/*
 * Saves the checked state of a compound button as the skipProtectedAppsMessage preference each
 * time it changes. The editor given at construction applies the change asynchronously.
 */
package app.push.internal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.adpdigital.push.AdpPushClient;

final public class ProtectedAppsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences.Editor editor;

    public ProtectedAppsCheckListener(AdpPushClient client, SharedPreferences.Editor editor) {
        this.editor = editor;
    }


    @Override
    public final void onCheckedChanged(CompoundButton v, boolean b) {
        this.editor.putBoolean("skipProtectedAppsMessage", b);
        this.editor.apply();
    }
}
