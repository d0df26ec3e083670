/*
 * Holds one account exactly as received, with every field final and set once by the constructor.
 * UserFactory turns it into a user: the account's own fields go into a "firebase" entry and the
 * two timestamps into the user's metadata.
 */
package app.account;

import app.response.ProviderUserInfo;

import java.util.List;

/**
 * An account as the service returns it: the user's own fields, the linked providers and the
 * sign-in and creation times (ms).
 */
public final class AccountInfo {
    public final String uid;
    public final String email;
    public final String displayName;
    public final String phoneNumber;
    public final boolean emailVerified;
    /**
     * May be null, in which case UserFactory adds no provider entries.
     */
    public final List<ProviderUserInfo> providers;
    public final long lastSignInTimestamp;
    public final long creationTimestamp;

    public AccountInfo(String uid, String email, String displayName, String phoneNumber, boolean emailVerified,
            List<ProviderUserInfo> providers, long lastSignInTimestamp, long creationTimestamp) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
        this.providers = providers;
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }
}
