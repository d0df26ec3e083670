/*
 * Turns a supported AuthCredential into AuthCredentialData by handing it to the matching type's
 * static toCredentialData, together with the API key. The types are tested in a fixed order with
 * isAssignableFrom, so a subclass of an earlier type takes that earlier branch.
 */
package app.response;

import api.AuthCredentialData;

import com.google.android.gms.common.internal.Preconditions;

public final class CredentialMapper {

    public static AuthCredentialData mapCredential(final com.google.firebase.auth.AuthCredential credential, final String expectedApiKey) {
        Preconditions.checkNotNull(credential);
        if (auth.EmailCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.EmailCredential.toCredentialData((auth.EmailCredential)credential, expectedApiKey);
        }
        if (auth.TwitterCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.TwitterCredential.toCredentialData((auth.TwitterCredential)credential, expectedApiKey);
        }
        if (auth.GithubCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.GithubCredential.toCredentialData((auth.GithubCredential)credential, expectedApiKey);
        }
        if (auth.GoogleCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.GoogleCredential.toCredentialData((auth.GoogleCredential)credential, expectedApiKey);
        }
        if (auth.FacebookCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.FacebookCredential.toCredentialData((auth.FacebookCredential)credential, expectedApiKey);
        }

        if (auth.DefaultOAuthCredential.class.isAssignableFrom(credential.getClass())) {
            return auth.DefaultOAuthCredential.toCredentialData((auth.DefaultOAuthCredential)credential, expectedApiKey);
        }

        // Any other non-null credential type ends here. A null credential has already failed at
        // checkNotNull.
        throw new IllegalArgumentException("Unsupported credential type.");
    }
}
