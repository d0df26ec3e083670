/*
 * Wraps one AuthUser as a Firebase MultiFactor and answers getEnrolledFactors by asking that user
 * each time.
 */
package app.response;

import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Multi-factor view over one AuthUser. Enrolled factors are read from it on every call and never
 * cached.
 */
public final class UserMultiFactor extends MultiFactor {

    public final AuthUser authUser;

    public UserMultiFactor(final AuthUser authUser) {
        // A null user throws here, so getEnrolledFactors never dereferences null.
        Preconditions.checkNotNull(authUser);
        this.authUser = authUser;
    }

    @Override
    public final List<MultiFactorInfo> getEnrolledFactors() {
        return this.authUser.getEnrolledFactors();
    }
}
