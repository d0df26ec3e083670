/*
 * Stores str as the inherited enrollmentId after checkNotEmpty rejects a null or empty string,
 * then requires info to be non-null.
 */
package app.response;

import com.google.firebase.auth.MultiFactorInfo;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Needs a non-empty string and a non-null info. The info is checked but never stored.
 */
public final class EnrollmentIdCredential extends auth.EnrollmentIdHolder {
    public EnrollmentIdCredential(String str, MultiFactorInfo info) {
        this.enrollmentId = Preconditions.checkNotEmpty(str);
        Preconditions.checkNotNull(info);
    }
}
