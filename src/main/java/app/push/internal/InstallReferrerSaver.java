/*
 * Saves install referrer data into the client's shared preferences. The referrer string is stored
 * encrypted and the click and install-begin timestamps as longs.
 */
package app.push.internal;

import com.adpdigital.push.AdpPushClient;

final public class InstallReferrerSaver implements InstallReferrerReadListener {

    public final AdpPushClient client;

    public InstallReferrerSaver(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public final void onInstallReferrerRead(String referrer, long clickTs, long beginTs) {
        // A null referrer stores nothing and leaves earlier data in place.
        if (referrer == null) {
            return;
        }
        // If stored data exists and the referrer and both timestamps all match, nothing is written
        // again, so repeated reads of the same referrer cause no writes.
        if (this.client.hasInstallReferrerData() && clickTs == this.client.getInstallReferrerClickTs()
                && beginTs == this.client.getInstallReferrerInstallBeginTs()
                && referrer.equals(this.client.getInstallReferrer())) {
            return;
        }

        // Each value is written through its own editor and apply call.
        this.client.getSharedPreferences().edit().putString("CHK_INSTALL_REFERRER", this.client.encrypt(referrer)).apply();
        this.client.getSharedPreferences().edit().putLong("CHK_INSTALL_REF_CLICK_TS_L", clickTs).apply();
        this.client.getSharedPreferences().edit().putLong("CHK_INSTALL_REF_BEGIN_TS_L", beginTs).apply();
    }
}
