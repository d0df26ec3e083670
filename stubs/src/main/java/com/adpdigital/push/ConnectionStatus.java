// Stand-in for the push SDK's connection status (com.adpdigital.push, not served).
package com.adpdigital.push;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    NOT_INITIALIZED
}
