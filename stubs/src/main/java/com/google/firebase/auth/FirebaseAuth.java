// Stand-in for firebase-auth's public class com.google.firebase.auth.FirebaseAuth (firebase-auth is not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only its app; none of firebase-auth's sign-in or user calls exist here.
 */
public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private final FirebaseApp app;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null || auth.app != app) {
            auth = new FirebaseAuth(app);
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public FirebaseApp getApp() {
        return app;
    }
}
