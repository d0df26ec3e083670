// Stand-in for the push SDK's deep-link listener (com.adpdigital.push, not served).
package com.adpdigital.push;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplinkUri);
}
