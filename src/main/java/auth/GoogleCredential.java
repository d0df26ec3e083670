/*
 * Wraps a google.com ID token and access token; toCredentialData passes them as the third and
 * fourth AuthCredentialData arguments, the positions DefaultOAuthCredential uses, with no email or
 * secret.
 */
package auth;

import api.AuthCredentialData;

import com.google.firebase.auth.AuthCredential;

/**
 * A google.com credential made of an ID token and an access token.
 */
public class GoogleCredential extends AuthCredential {
    public final String idToken;
    public final String accessToken;

    public GoogleCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public static AuthCredentialData toCredentialData(GoogleCredential credential, String apiKey) {
        return new AuthCredentialData("google.com", null, credential.idToken, credential.accessToken, null, apiKey);
    }
}
