// Stand-in for firebase-auth's public class com.google.firebase.auth.FirebaseUser (firebase-auth is not served).
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

/**
 * Declares few of firebase-auth's members; no token, update or delete calls exist here.
 */
public abstract class FirebaseUser extends AbstractSafeParcelable implements UserInfo {
    public abstract boolean isAnonymous();

    public abstract List<? extends UserInfo> getProviderData();

    public abstract String getTenantId();

    public abstract FirebaseUserMetadata getMetadata();

    public abstract MultiFactor getMultiFactor();
}
