package app.response;

import api.MultiFactorResponse;

import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.OAuthCredential;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable result holding the filtered providers, session, app name, credential and user.
 */
public final class AuthenticatedUserResult extends com.google.firebase.auth.MultiFactorResolver {
    public static final Parcelable.Creator<AuthenticatedUserResult> CREATOR = new AuthenticatedUserResultCreator();
    public final AuthUser user;

    public final String appName;

    public final OAuthCredential credential;
    public final List<PhoneMultiFactorInfo> providers = new ArrayList<>();

    public final ProviderSet session;

    public AuthenticatedUserResult(List<PhoneMultiFactorInfo> list, ProviderSet providerSet, String str, OAuthCredential credential, AuthUser authUser) {
        // Entries that are not PhoneMultiFactorInfo are dropped without error, so providers can be shorter
        // than the list passed in.
        for (MultiFactorInfo info : list) {
            if (info instanceof PhoneMultiFactorInfo) {
                this.providers.add((PhoneMultiFactorInfo) info);
            }
        }
        // The session must be non-null and the app name non-empty. The credential and user may be
        // null.
        this.session = Preconditions.checkNotNull(providerSet);
        this.appName = Preconditions.checkNotEmpty(str);
        this.credential = credential;
        this.user = authUser;
    }

    public static AuthenticatedUserResult fromAssertion(MultiFactorResponse response, FirebaseAuth firebaseAuth, FirebaseUser firebaseUser) {
        List<MultiFactorInfo> factors = response.getFactors();
        List<PhoneMultiFactorInfo> filtered = new ArrayList<>();
        for (MultiFactorInfo info : factors) {
            if (info instanceof PhoneMultiFactorInfo) {
                filtered.add((PhoneMultiFactorInfo) info);
            }
        }
        // response.zzc() is read a second time, unfiltered, because fromProviders does its own
        // filtering. The cast fails for any FirebaseUser that is not an AuthUser.
        return new AuthenticatedUserResult(filtered, ProviderSet.fromProviders(response.getFactors(), response.getPendingToken()), firebaseAuth.getApp().getName(), response.getCredential(), (AuthUser) firebaseUser);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 5 identify each value in the parcel. Renumbering them changes the layout
        // readers expect.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.providers, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.session, i, false);
        SafeParcelWriter.writeString(parcel, 3, this.appName, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.credential, i, false);
        SafeParcelWriter.writeParcelable(parcel, 5, this.user, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
