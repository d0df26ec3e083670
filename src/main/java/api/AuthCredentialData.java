/*
 * An immutable carrier whose six fields are all final and set once by the constructor with no
 * checks. Any of them may be null, and readers must allow for that.
 */
package api;

/**
 * The data of a verify-assertion request made from a credential: its provider id, the tokens or
 * email it carries, and the API key the request is made for.
 */
public final class AuthCredentialData {
    public final String providerId;
    public final String email;
    public final String idToken;
    public final String accessToken;
    public final String secret;
    public final String apiKey;

    public AuthCredentialData(String providerId, String email, String idToken, String accessToken, String secret, String apiKey) {
        this.providerId = providerId;
        this.email = email;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.secret = secret;
        this.apiKey = apiKey;
    }
}
