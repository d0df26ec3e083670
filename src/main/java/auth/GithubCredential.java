/*
 * Wraps a github.com token; toCredentialData places it in the same AuthCredentialData slot that
 * the other credentials use for access tokens, leaving the rest null.
 */
package auth;

import api.AuthCredentialData;

import com.google.firebase.auth.AuthCredential;

/**
 * A github.com credential made of an access token.
 */
public class GithubCredential extends AuthCredential {
    public final String token;

    public GithubCredential(String token) {
        this.token = token;
    }

    public static AuthCredentialData toCredentialData(GithubCredential credential, String apiKey) {
        return new AuthCredentialData("github.com", null, null, credential.token, null, apiKey);
    }
}
