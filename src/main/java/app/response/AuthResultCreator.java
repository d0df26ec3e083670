/*
 * Decodes a UserAuthResult from a SafeParcel. It dispatches on field id up to the end position and
 * reads each nested object with the Creator of its own type.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the layout written by UserAuthResult: 1 user, 2 additional user data, 3 credential.
 */
public final class AuthResultCreator implements Parcelable.Creator<UserAuthResult> {

    @Override
    public UserAuthResult createFromParcel(Parcel parcel) {
        AuthUser user = null;
        AdditionalUserData additionalUserData = null;
        auth.DefaultOAuthCredential credential = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Field order in the parcel does not matter, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    user = SafeParcelReader.createParcelable(parcel, header, AuthUser.CREATOR);
                    break;
                case 2:
                    additionalUserData = SafeParcelReader.createParcelable(parcel, header, AdditionalUserData.CREATOR);
                    break;
                case 3:
                    credential = SafeParcelReader.createParcelable(parcel, header, auth.DefaultOAuthCredential.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // A position off end throws before any result is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Absent fields stay null and go to the constructor as null; no field is required.
        return new UserAuthResult(user, additionalUserData, credential);
    }

    @Override
    public UserAuthResult[] newArray(int size) {
        return new UserAuthResult[size];
    }
}
