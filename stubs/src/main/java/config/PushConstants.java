// Stand-in for the push SDK's configuration constants (package com.adpdigital.push, not served),
// under the name app.push.internal uses.
package config;

public final class PushConstants {
    public static final String SHARED_PREFERENCES_NAME = "com.adpdigital.push";
}
