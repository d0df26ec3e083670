/*
 * Checks that CredentialMapper turns each supported credential into request data, keeping the
 * provider id, email or tokens together with the given API key. It also checks that unknown
 * credential types, a null credential, and an email credential with an empty password are refused.
 */
package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import api.AuthCredentialData;

import com.google.firebase.auth.PhoneAuthCredential;

import org.junit.Test;

public class CredentialMapperTest {

    @Test
    public void anEmailCredentialMapsToItsRequestData() {
        AuthCredentialData data = CredentialMapper.mapCredential(new EmailAuthCredential("u@example.com", "secret"), "api-key");
        // An email credential maps under the provider id password and carries no ID token.
        assertEquals("password", data.providerId);
        assertEquals("u@example.com", data.email);
        assertEquals("api-key", data.apiKey);
        assertNull(data.idToken);
    }

    @Test
    public void theDefaultOAuthCredentialKeepsItsProviderAndTokens() {
        AuthCredentialData data = CredentialMapper.mapCredential(new auth.DefaultOAuthCredential("oidc.example", "id-t", "access-t"), "k");
        assertEquals("oidc.example", data.providerId);
        assertEquals("id-t", data.idToken);
        assertEquals("access-t", data.accessToken);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownCredentialTypeIsRefused() {
        // A phone credential is not a mapped type and must cause IllegalArgumentException.
        CredentialMapper.mapCredential(new PhoneAuthCredential(), "k");
    }

    @Test(expected = NullPointerException.class)
    public void aNullCredentialIsRefused() {
        CredentialMapper.mapCredential(null, "k");
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmailCredentialNeedsAPassword() {
        // The check fails in the constructor, before any mapping is tried.
        new EmailAuthCredential("u@example.com", "");
    }
}
