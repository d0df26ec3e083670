// Stand-in for firebase-auth's public class com.google.firebase.auth.OAuthCredential (firebase-auth is not served).
package com.google.firebase.auth;

import android.os.Parcelable;

/**
 * Empty here; firebase-auth's class exposes access token, ID token and secret.
 */
public abstract class OAuthCredential extends AuthCredential implements Parcelable {
}
