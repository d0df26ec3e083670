package app.response;

import AMO.WVZ_2;

import BYE.ZWK_2;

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
public final class AuthenticatedUserResult extends BYE.QHG_2 {
    public static final Parcelable.Creator<AuthenticatedUserResult> CREATOR = new AuthUserCreator();
    public final AuthUser user;

    public final String appName;

    public final BYE.JMY_2 credential;
    public final List<BYE.JAZ_2> providers = new ArrayList<>();

    public final ProviderSet session;

    public AuthenticatedUserResult(List<BYE.JAZ_2> list, ProviderSet providerSet, String str, BYE.JMY_2 credential, AuthUser authUser) {
        // Entries that are not BYE.JAZ_2 are dropped without error, so providers can be shorter
        // than the list passed in.
        for (ZWK_2 info : list) {
            if (info instanceof BYE.JAZ_2) {
                this.providers.add((BYE.JAZ_2) info);
            }
        }
        // The session must be non-null and the app name non-empty. The credential and user may be
        // null.
        this.session = Preconditions.checkNotNull(providerSet);
        this.appName = Preconditions.checkNotEmpty(str);
        this.credential = credential;
        this.user = authUser;
    }

    public static AuthenticatedUserResult fromAssertion(WVZ_2 response, FirebaseAuth firebaseAuth, FirebaseUser firebaseUser) {
        List<ZWK_2> factors = response.zzc();
        List<BYE.JAZ_2> filtered = new ArrayList<>();
        for (ZWK_2 info : factors) {
            if (info instanceof BYE.JAZ_2) {
                filtered.add((BYE.JAZ_2) info);
            }
        }
        // response.zzc() is read a second time, unfiltered, because fromProviders does its own
        // filtering. The cast fails for any FirebaseUser that is not an AuthUser.
        return new AuthenticatedUserResult(filtered, ProviderSet.fromProviders(response.zzc(), response.zza()), firebaseAuth.zzb().getName(), response.zzb(), (AuthUser) firebaseUser);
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
