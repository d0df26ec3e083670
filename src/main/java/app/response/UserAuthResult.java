/*
 * Bundles the result of a sign-in: the user, extra data from the provider, and an OAuth
 * credential. One constructor takes all three directly. The other derives the provider data from
 * the user's provider entries and takes the credential from the user. Parceling writes the user,
 * provider data and credential as fields 1 to 3.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import app.response.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public final class UserAuthResult implements AuthResult {
    public static final Parcelable.Creator<UserAuthResult> CREATOR = new AuthResultCreator();

    public AdditionalUserData additionalUserData;

    public com.google.firebase.auth.OAuthCredential credential;
    public AuthUser user;

    @Override
    public final AdditionalUserInfo getAdditionalUserInfo() {
        return this.additionalUserData;
    }

    @Override
    public final AuthCredential getCredential() {
        return this.credential;
    }

    @Override
    public final FirebaseUser getUser() {
        return this.user;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, getUser(), i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, getAdditionalUserInfo(), i, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.credential, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * No argument is checked here, so any of the three may be null.
     */
    public UserAuthResult(AuthUser authUser, AdditionalUserData additionalUserData, com.google.firebase.auth.OAuthCredential credential) {
        this.user = authUser;
        this.additionalUserData = additionalUserData;
        this.credential = credential;
    }

    public UserAuthResult(AuthUser authUser) {
        // Throws if the user is null, since the provider entries, new-user flag and credential are
        // all read from it.
        AuthUser checkedUser = Preconditions.checkNotNull(authUser);
        this.user = checkedUser;
        List<ProviderUserInfo> providerInfos = checkedUser.getProviderInfos();
        this.additionalUserData = null;
        // The last provider that carries raw user info wins
        for (int i = 0; i < providerInfos.size(); i++) {
            // Entries with null or empty raw info are skipped, because AdditionalUserData rejects
            // empty strings. For entries A (with info), B (empty) and C (with info), C's data is
            // kept.
            if (!TextUtils.isEmpty(providerInfos.get(i).getRawUserInfo())) {
                this.additionalUserData = new AdditionalUserData(providerInfos.get(i).getProviderId(), providerInfos.get(i).getRawUserInfo(), authUser.isNewUser());
            }
        }
        // If no entry had raw info, the result still gets flag-only data, so this constructor
        // never leaves additionalUserData null.
        if (this.additionalUserData == null) {
            this.additionalUserData = new AdditionalUserData(authUser.isNewUser());
        }
        this.credential = authUser.getCredential();
    }
}
