/*
 * Decodes a SignInActivityResult from one safe-parcel object by reading fields by id until the end
 * recorded in its header, so field order does not matter and unknown ids are skipped instead of
 * failing the read.
 */
package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the layout written by SignInActivityResult: 1 version, 2 result code, 3 intent.
 */
public final class SignInActivityResultCreator implements Parcelable.Creator<SignInActivityResult> {
    @Override
    public SignInActivityResult createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these values: version 0, result code 0 and no intent.
        int versionCode = 0;
        int resultCode = 0;
        Intent data = null;
        // Returns the absolute parcel position where this object ends, which bounds the loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resultCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    data = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // If reading did not stop exactly at that end, this throws instead of returning a partial
        // result.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInActivityResult(versionCode, resultCode, data);
    }

    @Override
    public SignInActivityResult[] newArray(int size) {
        return new SignInActivityResult[size];
    }
}
