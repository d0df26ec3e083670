// Stand-in for the push SDK's device events (com.adpdigital.push, not served).
package com.adpdigital.push;

public enum DeviceEvents {
    DeviceIdChange
}
