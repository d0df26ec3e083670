/*
 * Bundles what a caller needs to continue a second-factor sign-in. All three values are final, set
 * once, and returned by the getters exactly as stored.
 */
package api;

import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.OAuthCredential;

import java.util.List;

/**
 * The answer to a sign-in that needs a second factor: the pending credential token, the credential
 * that was used and the user's enrolled factors.
 */
public final class MultiFactorResponse {
    private final String pendingToken;
    private final OAuthCredential credential;
    private final List<MultiFactorInfo> factors;

    public MultiFactorResponse(String pendingToken, OAuthCredential credential, List<MultiFactorInfo> factors) {
        this.pendingToken = pendingToken;
        this.credential = credential;
        this.factors = factors;
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public OAuthCredential getCredential() {
        return credential;
    }

    /**
     * Returns the list that was passed in, not a copy, so changes made to it by others are visible
     * here.
     */
    public List<MultiFactorInfo> getFactors() {
        return factors;
    }
}
