/*
 * Rebuilds a UserMultiFactorResolver from a parcel by reading its numbered fields into locals and
 * passing them to the resolver's constructor.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * The raw Creator type means newArray and createFromParcel are declared with Object, and callers
 * get no compile-time element type.
 */
public final class UserMultiFactorResolverCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int size) {
        return new UserMultiFactorResolver[size];
    }

    /**
     * Reads fields until the header's end offset. Any field that is absent stays null in the
     * result. Unknown ids are skipped, so parcels carrying extra fields still read. Ids 1–5 must
     * match the ids the writer of UserMultiFactorResolver uses.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        ArrayList<com.google.firebase.auth.PhoneMultiFactorInfo> list = null;
        PendingMultiFactorSession session = null;
        String appName = null;
        auth.DefaultOAuthCredential credential = null;
        AuthUser authUser= null;
        // Returns the offset where this object's fields end. The loop stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    list = SafeParcelReader.createTypedList(parcel, readHeader, com.google.firebase.auth.PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    // Each nested parcelable is read with its own CREATOR, which reads its own
                    // header nested inside this one.
                    session = SafeParcelReader.createParcelable(parcel, readHeader, PendingMultiFactorSession.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 4:
                    // The credential is always rebuilt as auth.DefaultOAuthCredential, whatever
                    // OAuthCredential type was written.
                    credential = SafeParcelReader.createParcelable(parcel, readHeader, auth.DefaultOAuthCredential.CREATOR);
                    break;
                case 5:
                    authUser = SafeParcelReader.createParcelable(parcel, readHeader, AuthUser.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws unless the read position lands exactly on the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor throws if field 2 or field 3 was absent, because it requires a session
        // and a non-empty app name.
        return new UserMultiFactorResolver(list, session, appName, credential, authUser);
    }
}
