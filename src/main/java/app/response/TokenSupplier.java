package app.response;

import auth.MultiFactorInfo;
import auth.ServerEvent;

import java.util.List;

import util.Preconditions;

/**
 * Multi-factor view over one AuthUser. Enrolled factors are read from it on every call and never
 * cached.
 */
public final class TokenSupplier extends ServerEvent {

    public final AuthUser authUser;

    public TokenSupplier(final AuthUser authUser) {
        Preconditions.checkNotNull(authUser);
        this.authUser = authUser;
    }

    @Override
    public final List<MultiFactorInfo> getEnrolledFactors() {
        return this.authUser.getEnrolledFactors();
    }
}
