/*
 * Turns an AccountInfo into an AuthUser for the given app, building its provider list and metadata
 * in one pass with no shared state.
 */
package app.account;

import app.response.AuthUser;
import app.response.ProviderUserInfo;
import app.response.UserMetadata;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the user of an app from the account the service returned: a "firebase" entry with the
 * account's own fields first, then the linked providers.
 */
public final class UserFactory {

    public static AuthUser createUser(FirebaseApp app, AccountInfo accountInfo) {
        List<ProviderUserInfo> providerData = new ArrayList<>();
        // The uid, name, email, phone number and verified flag go into this entry, and its two
        // other values are left null. For example, an account with two linked providers yields
        // three entries, with "firebase" first.
        providerData.add(new ProviderUserInfo(accountInfo.uid, "firebase", accountInfo.displayName, null, accountInfo.email,
                accountInfo.phoneNumber, accountInfo.emailVerified, null));
        // A null provider list leaves only the single "firebase" entry.
        if (accountInfo.providers != null) {
            providerData.addAll(accountInfo.providers);
        }
        AuthUser user = new AuthUser(app, providerData);
        user.setMetadata(new UserMetadata(accountInfo.lastSignInTimestamp, accountInfo.creationTimestamp));
        return user;
    }
}
