// Stand-in for firebase-auth's public class com.google.firebase.auth.MultiFactorSession (firebase-auth is not served).
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorSession extends AbstractSafeParcelable {
}
