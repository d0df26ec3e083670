/*
 * Immutable pairing of an ID token and a phone credential, handed to the service's request-object
 * phone call as built.
 */
package request;

import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Asks the service to set the phone number of the user that the ID token belongs to.
 */
public final class PhoneRequest {
    public final String token;
    public final PhoneAuthCredential phone;

    public PhoneRequest(String token, PhoneAuthCredential phone) {
        this.token = token;
        this.phone = phone;
    }
}
