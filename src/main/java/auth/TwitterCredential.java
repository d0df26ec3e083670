/*
 * Wraps a twitter.com token and its secret; toCredentialData passes the token in the access-token
 * slot and the secret as the fifth argument, which the other credentials here leave null.
 */
package auth;

import api.AuthCredentialData;

import com.google.firebase.auth.AuthCredential;

/**
 * A twitter.com credential made of a token and its secret.
 */
public class TwitterCredential extends AuthCredential {
    public final String token;
    public final String secret;

    public TwitterCredential(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public static AuthCredentialData toCredentialData(TwitterCredential credential, String apiKey) {
        return new AuthCredentialData("twitter.com", null, null, credential.token, credential.secret, apiKey);
    }
}
