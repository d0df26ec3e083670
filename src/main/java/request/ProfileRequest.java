/*
 * Immutable wrapper around the one ID token that the service's profile call needs.
 */
package request;

/**
 * Asks the service for the account of the user that the ID token belongs to.
 */
public final class ProfileRequest {
    public final String token;

    public ProfileRequest(String token) {
        this.token = token;
    }
}
