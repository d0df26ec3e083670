/*
 * Immutable pairing of profile changes and an ID token; unlike PhoneRequest, the constructor takes
 * the profile first and the token second.
 */
package request;

import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Asks the service to change the profile of the user that the ID token belongs to.
 */
public final class UpdateProfileRequest {
    public final UserProfileChangeRequest profile;
    public final String token;

    public UpdateProfileRequest(UserProfileChangeRequest profile, String token) {
        this.profile = profile;
        this.token = token;
    }
}
