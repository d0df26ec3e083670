// Stand-in for the push SDK's network change receiver (com.adpdigital.push, not served); the
// internals only release it.
package com.adpdigital.push;

public class NetworkConnectionIntentReceiver {
    public void unregister() {
    }
}
