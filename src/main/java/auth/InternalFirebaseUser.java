/*
 * Declares, without implementing, what a user must offer beyond FirebaseUser: replacing provider
 * data, clearing the anonymous mark, reading the owning FirebaseApp, keeping and serializing a
 * TokenResponse, and setting enrolled factors. setProviderData and markNotAnonymous return the
 * user, so the two calls can be chained on one instance.
 */
package auth;

import api.TokenResponse;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.UserInfo;

import java.util.List;

/**
 * The internal side of a user: provider data, anonymity, the app it belongs to, its token response
 * and its enrolled factors.
 */
public abstract class InternalFirebaseUser extends FirebaseUser {
    public abstract InternalFirebaseUser setProviderData(List<? extends UserInfo> providerData);

    public abstract InternalFirebaseUser markNotAnonymous();

    public abstract FirebaseApp getFirebaseApp();

    public abstract void setTokenResponse(TokenResponse tokenResponse);

    public abstract TokenResponse getTokenResponse();

    public abstract String getSerializedTokenResponse();

    public abstract String getIdToken();

    public abstract List<String> getProviderIds();

    public abstract void setEnrolledFactors(List<MultiFactorInfo> factors);
}
