// Stand-in for firebase-auth's public class com.google.firebase.auth.AuthCredential (firebase-auth is not served).
package com.google.firebase.auth;

/**
 * Empty here; firebase-auth's credential exposes getProvider and getSignInMethod.
 */
public abstract class AuthCredential {
}
