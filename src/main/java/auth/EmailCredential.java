/*
 * Abstract base for email credentials; toCredentialData maps the stored email into
 * AuthCredentialData under provider id "password", with every token argument null.
 */
package auth;

import api.AuthCredentialData;

import com.google.firebase.auth.AuthCredential;

/**
 * Base of the email and password credential; it keeps the email.
 */
public abstract class EmailCredential extends AuthCredential {
    public String email;

    public static AuthCredentialData toCredentialData(EmailCredential credential, String apiKey) {
        return new AuthCredentialData("password", credential.email, null, null, null, apiKey);
    }
}
