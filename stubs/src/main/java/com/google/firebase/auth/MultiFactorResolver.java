// Stand-in for firebase-auth's public class com.google.firebase.auth.MultiFactorResolver (firebase-auth is not served).
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Empty here; firebase-auth's resolver gives hints and a session, and resolves sign-in.
 */
public abstract class MultiFactorResolver extends AbstractSafeParcelable {
}
