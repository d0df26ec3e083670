/*
 * Decodes an AdditionalUserData from a SafeParcel by reading field headers up to the object's end
 * position and dispatching on field id.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the layout written by AdditionalUserData: 1 provider id, 2 raw user info, 3 new-user flag.
 * Without a provider id and raw info, only the flag is kept.
 */
public final class AdditionalUserDataCreator implements Parcelable.Creator<AdditionalUserData> {

    @Override
    public AdditionalUserData createFromParcel(Parcel parcel) {
        String providerId = null;
        String rawUserInfo = null;
        boolean newUser = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields may arrive in any order. A repeated id overwrites the earlier value, and unknown
        // ids are skipped, so extra fields do not break reading.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    providerId = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    rawUserInfo = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if the read position does not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Example: a parcel holding only field 3, set to true, leaves both strings null and gives
        // the flag-only constructor with true.
        if (providerId == null && rawUserInfo == null) {
            return new AdditionalUserData(newUser);
        }
        return new AdditionalUserData(providerId, rawUserInfo, newUser);
    }

    @Override
    public AdditionalUserData[] newArray(int size) {
        return new AdditionalUserData[size];
    }
}
