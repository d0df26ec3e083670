// Stand-in for firebase-auth's public class com.google.firebase.auth.PhoneAuthCredential (firebase-auth is not served).
package com.google.firebase.auth;

/**
 * Empty here; firebase-auth's class also exposes getSmsCode.
 */
public class PhoneAuthCredential extends AuthCredential {
}
