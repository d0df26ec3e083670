/*
 * Wraps a facebook.com access token; toCredentialData passes it as the fourth AuthCredentialData
 * argument, the slot the Google and OAuth credentials use for their access tokens.
 */
package auth;

import api.AuthCredentialData;

import com.google.firebase.auth.AuthCredential;

/**
 * A facebook.com credential made of an access token.
 */
public class FacebookCredential extends AuthCredential {
    public final String accessToken;

    public FacebookCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    public static AuthCredentialData toCredentialData(FacebookCredential credential, String apiKey) {
        return new AuthCredentialData("facebook.com", null, null, credential.accessToken, null, apiKey);
    }
}
