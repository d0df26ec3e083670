/*
 * Builds the resolver object either from a MultiFactorResponse or from a parcel. fromAssertion
 * keeps the phone factors, derives a PendingMultiFactorSession from the same response and takes
 * the app name from the FirebaseAuth instance. The constructor filters again and checks its
 * inputs. writeToParcel writes the five fields that UserMultiFactorResolverCreator reads back.
 */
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
 * Parcelable result holding the filtered phone factors, session, app name, credential and user.
 */
public final class UserMultiFactorResolver extends com.google.firebase.auth.MultiFactorResolver {
    /**
     * Parcel reading is done in UserMultiFactorResolverCreator and ends in this class's
     * constructor, so the constructor's checks also apply to copies read from a parcel.
     */
    public static final Parcelable.Creator<UserMultiFactorResolver> CREATOR = new UserMultiFactorResolverCreator();
    public final AuthUser user;

    public final String appName;

    public final OAuthCredential credential;
    /**
     * Initialised at declaration, so the list already exists and is empty when the constructor
     * loop runs.
     */
    public final List<PhoneMultiFactorInfo> phoneFactors = new ArrayList<>();

    public final PendingMultiFactorSession session;

    public UserMultiFactorResolver(List<PhoneMultiFactorInfo> list, PendingMultiFactorSession session, String appName, OAuthCredential credential, AuthUser authUser) {
        // Entries that are not PhoneMultiFactorInfo are dropped without error, so phoneFactors can be shorter
        // than the list passed in.
        for (MultiFactorInfo info : list) {
            if (info instanceof PhoneMultiFactorInfo) {
                this.phoneFactors.add((PhoneMultiFactorInfo) info);
            }
        }
        // The session must be non-null and the app name non-empty. The credential and user may be
        // null.
        this.session = Preconditions.checkNotNull(session);
        this.appName = Preconditions.checkNotEmpty(appName);
        this.credential = credential;
        this.user = authUser;
    }

    public static UserMultiFactorResolver fromAssertion(MultiFactorResponse response, FirebaseAuth firebaseAuth, FirebaseUser firebaseUser) {
        List<MultiFactorInfo> factors = response.getFactors();
        List<PhoneMultiFactorInfo> filtered = new ArrayList<>();
        // This pre-filtering leaves only phone factors, so the constructor's own filter keeps
        // every entry.
        for (MultiFactorInfo info : factors) {
            if (info instanceof PhoneMultiFactorInfo) {
                filtered.add((PhoneMultiFactorInfo) info);
            }
        }
        // response.getFactors() is read a second time, unfiltered, because fromProviders does its own
        // filtering. The cast fails for any FirebaseUser that is not an AuthUser.
        return new UserMultiFactorResolver(filtered, PendingMultiFactorSession.fromProviders(response.getFactors(), response.getPendingToken()), firebaseAuth.getApp().getName(), response.getCredential(), (AuthUser) firebaseUser);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 5 identify each value in the parcel. Renumbering them changes the layout
        // readers expect.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Each phone factor is written with its own Parcelable writer and is read back with
        // PhoneMultiFactorInfo.CREATOR.
        SafeParcelWriter.writeTypedList(parcel, 1, this.phoneFactors, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.session, i, false);
        SafeParcelWriter.writeString(parcel, 3, this.appName, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.credential, i, false);
        // The user and the credential may be null. With the last argument false, a null writes no
        // field, and the reader then leaves that value null.
        SafeParcelWriter.writeParcelable(parcel, 5, this.user, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
