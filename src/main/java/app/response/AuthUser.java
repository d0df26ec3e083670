/*
 * Holds one signed-in user's state (token response, primary and per-provider entries, app name,
 * metadata, new-user flag, credential and enrolled factors) and writes it to a Parcel.
 * setProviderData chooses the primary entry, and every profile getter reads that entry.
 * isAnonymous works the flag out from the provider count and the token's sign-in provider, then
 * caches it. copyFrom rebuilds an instance from any InternalFirebaseUser. writeToParcel tags each
 * value with ids 1 to 12, so changing an id changes the parcel layout.
 */
package app.response;

import java.util.Collections;
import api.TokenResponse;

import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorInfo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AuthUser extends auth.InternalFirebaseUser {
    public String userClassName;
    public List<ProviderUserInfo> providerInfos;
    public List<String> providerIds;
    public String appName;
    public String version;
    public TokenResponse response;
    /**
     * Three states: null means not yet worked out. isAnonymous recomputes the flag only while it
     * is null or true, so once it is false it stays false.
     */
    public Boolean anonymous;
    public ProviderUserInfo userInfo;
    public UserMetadata metadata;
    public boolean newUser;
    public auth.DefaultOAuthCredential credential;
    public EnrolledFactors enrolledFactors;

    /**
     * Stores every argument exactly as given, with no checks.
     */
    public AuthUser(TokenResponse response, ProviderUserInfo userInfo, String appName, String userClassName,
            List<ProviderUserInfo> providerInfos, List<String> providerIds, String version, Boolean anonymous,
            UserMetadata metadata, boolean newUser, auth.DefaultOAuthCredential credential, EnrolledFactors enrolledFactors) {
        this.response = response;
        this.userInfo = userInfo;
        this.appName = appName;
        this.userClassName = userClassName;
        this.providerInfos = providerInfos;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymous = anonymous;
        this.metadata = metadata;
        this.newUser = newUser;
        this.credential = credential;
        this.enrolledFactors = enrolledFactors;
    }

    /**
     * Throws on a null app. setProviderData then needs a non-empty list, because an empty one
     * makes its fallback get(0) throw IndexOutOfBoundsException.
     */
    public AuthUser(FirebaseApp firebaseApp, List<? extends com.google.firebase.auth.UserInfo> userInfo) {
        Preconditions.checkNotNull(firebaseApp);
        this.appName = firebaseApp.getName();
        this.userClassName = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        this.version = "2";
        setProviderData(userInfo);
    }

    /**
     * When the source is not an AuthUser, the copy gets null metadata and keeps this constructor's
     * fixed class name and version "2".
     */
    public static auth.InternalFirebaseUser copyFrom(FirebaseApp firebaseApp, auth.InternalFirebaseUser user) {
        AuthUser copy = new AuthUser(firebaseApp, user.getProviderData());
        if (user instanceof AuthUser) {
            AuthUser source = (AuthUser) user;
            copy.version = source.version;
            copy.userClassName = source.userClassName;
            // The copy shares the source's metadata object rather than a duplicate.
            copy.metadata = (UserMetadata) source.getMetadata();
        } else {
            copy.metadata = null;
        }

        // setTokenResponse rejects null, so a missing response is simply not copied.
        if (user.getTokenResponse() != null) {
            copy.setTokenResponse(user.getTokenResponse());
        }

        // Only a false result carries over. Otherwise the copy's flag stays null and is recomputed
        // from the copy's own token and providers. Calling isAnonymous here can also cache the
        // flag on the source.
        if (!user.isAnonymous()) {
            copy.markNotAnonymous();
        }

        return copy;
    }

    /**
     * This getter and the profile getters below all read userInfo, so they need setProviderData or
     * the full constructor to have set it first.
     */
    @Override
    public String getUid() {
        return userInfo.getUid();
    }

    @Override
    public String getProviderId() {
        return userInfo.getProviderId();
    }

    @Override
    public boolean isEmailVerified() {
        return userInfo.isEmailVerified();
    }

    @Override
    public String getDisplayName() {
        return userInfo.getDisplayName();
    }

    @Override
    public Uri getPhotoUrl() {
        return userInfo.getPhotoUrl();
    }

    @Override
    public String getEmail() {
        return userInfo.getEmail();
    }

    @Override
    public String getPhoneNumber() {
        return userInfo.getPhoneNumber();
    }

    /**
     * Each entry must be a ProviderUserInfo, or the cast throws ClassCastException. Example:
     * entries firebase, google.com and password make the firebase entry userInfo, put all three in
     * providerInfos, and set providerIds to google.com and password. With several firebase
     * entries, the last one wins.
     */
    @Override
    public final auth.InternalFirebaseUser setProviderData(List<? extends com.google.firebase.auth.UserInfo> providerData) {
        Preconditions.checkNotNull(providerData);
        this.providerInfos = new ArrayList(providerData.size());
        this.providerIds = new ArrayList(providerData.size());

        for (int index = 0; index < providerData.size(); ++index) {
            com.google.firebase.auth.UserInfo providerInfo = providerData.get(index);
            if (providerInfo.getProviderId().equals("firebase")) {
                this.userInfo = (ProviderUserInfo) providerInfo;
            } else {
                this.providerIds.add(providerInfo.getProviderId());
            }

            this.providerInfos.add((ProviderUserInfo) providerInfo);
        }

        // userInfo is not cleared at the start of the method, so a later call whose list has no
        // firebase entry keeps the earlier primary entry instead of falling back to the first.
        if (this.userInfo == null) {
            this.userInfo = this.providerInfos.get(0);
        }

        return this;
    }

    @Override
    public final auth.InternalFirebaseUser markNotAnonymous() {
        this.anonymous = false;
        return this;
    }

    @Override
    public final FirebaseApp getFirebaseApp() {
        // Looks the app up by its stored name. FirebaseApp.getInstance throws
        // IllegalStateException if no app has that name.
        return FirebaseApp.getInstance(this.appName);
    }

    /**
     * Anonymous means at most one provider entry and a sign-in provider other than "custom". A
     * missing response or an undecodable token counts as an empty provider. Example: a single
     * entry with provider "anonymous" gives true, while two entries give false. A true result is
     * recomputed on every call.
     */
    @Override
    public boolean isAnonymous() {
        if (this.anonymous == null || this.anonymous) {
            String signInProvider;
            if (this.response != null) {
                com.google.firebase.auth.GetTokenResult token = TokenDecoder.decode(this.response.getIdToken());
                if (token != null) {
                    signInProvider = token.getSignInProvider();
                } else {
                    signInProvider = "";
                }
            } else {
                signInProvider = "";
            }

            this.anonymous = this.getProviderData().size() <= 1 && (signInProvider == null || !signInProvider.equals("custom"));
        }

        return this.anonymous;
    }

    /**
     * Returns null when there is no response or no ID token. Otherwise it reads the "tenant" value
     * from the token's "firebase" claim map.
     */
    @Override
    public final String getTenantId() {
        String tenantId = null;
        if (this.response != null) {
            if (this.response.getIdToken() == null) {
                return null;
            }

            Map firebaseClaims = (Map) TokenDecoder.decode(this.response.getIdToken()).getClaims().get("firebase");
            tenantId = null;
            if (firebaseClaims != null) {
                tenantId = (String) firebaseClaims.get("tenant");
            }
        }

        return tenantId;
    }

    @Override
    public com.google.firebase.auth.FirebaseUserMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public final void setTokenResponse(TokenResponse tokenResponse) {
        this.response = Preconditions.checkNotNull(tokenResponse);
    }

    public final AuthUser setVersion(String version) {
        this.version = version;
        return this;
    }

    public final void setMetadata(UserMetadata metadata) {
        this.metadata = metadata;
    }

    public final List<ProviderUserInfo> getProviderInfos() {
        return this.providerInfos;
    }

    /**
     * Needs a token response to be set, or the call throws NullPointerException. getIdToken below
     * has the same requirement.
     */
    @Override
    public final String getSerializedTokenResponse() {
        return this.response.serialize();
    }

    @Override
    public final String getIdToken() {
        return this.getTokenResponse().getIdToken();
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    public final void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public final auth.DefaultOAuthCredential getCredential() {
        return this.credential;
    }

    public final void setCredential(auth.DefaultOAuthCredential credential) {
        this.credential = credential;
    }

    /**
     * Builds a new wrapper over this user on every call.
     */
    @Override
    public final MultiFactor getMultiFactor() {
        return new UserMultiFactor(this);
    }

    @Override
    public final TokenResponse getTokenResponse() {
        return this.response;
    }

    @Override
    public final List<String> getProviderIds() {
        return this.providerIds;
    }

    @Override
    public final void setEnrolledFactors(List<MultiFactorInfo> factors) {
        this.enrolledFactors = EnrolledFactors.fromList(factors);
    }

    /**
     * Gives an empty list when no factors have been set.
     */
    public final List<MultiFactorInfo> getEnrolledFactors() {
        return this.enrolledFactors != null ? this.enrolledFactors.getFactors() : Collections.emptyList();
    }

    @Override
    public List<? extends com.google.firebase.auth.UserInfo> getProviderData() {
        return this.providerInfos;
    }

    /**
     * isAnonymous runs during writing, so id 8 always holds a non-null Boolean and the flag may be
     * cached as a side effect.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, getTokenResponse(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 2, userInfo, flags, false);
        SafeParcelWriter.writeString(parcel, 3, appName, false);
        SafeParcelWriter.writeString(parcel, 4, userClassName, false);
        SafeParcelWriter.writeTypedList(parcel, 5, providerInfos, false);
        SafeParcelWriter.writeStringList(parcel, 6, getProviderIds(), false);
        SafeParcelWriter.writeString(parcel, 7, version, false);
        SafeParcelWriter.writeBooleanObject(parcel, 8, isAnonymous(), false);
        SafeParcelWriter.writeParcelable(parcel, 9, this.getMetadata(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 10, newUser);
        SafeParcelWriter.writeParcelable(parcel, 11, credential, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 12, enrolledFactors, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * Parcelable factory that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AuthUser> CREATOR = new AuthUserCreator();
}
