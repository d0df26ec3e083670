// Stand-in for firebase-auth's public class com.google.firebase.auth.ActionCodeSettings (firebase-auth is not served).
package com.google.firebase.auth;

/**
 * Empty here, unlike firebase-auth's class, which has a builder and link settings.
 */
public class ActionCodeSettings {
}
