/*
 * Rebuilds a SignInResponse from a safe-parcel. It reads the object header to get the end
 * position, then loops over field headers until that position is reached, dispatching on each
 * field id, so the fields may arrive in any order.
 */
package signin.internal;

import account.ResolveAccountResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator<SignInResponse> {
    @Override
    public final SignInResponse createFromParcel(final Parcel parcel) {
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults stand when a field is absent: a parcel holding only ids 2 and 3 yields
        // versionCode 0.
        int n = 0;
        ConnectionResult connectionResult = null;
        ResolveAccountResponse account = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Ids other than 1 to 3 are skipped using their encoded length, so fields
                        // this reader does not know do not break reading.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        account = SafeParcelReader.createParcelable(parcel, header, ResolveAccountResponse.CREATOR);
                    }
                } else {
                    connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                }
            } else {
                n = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Fails if reading stopped anywhere other than the recorded end position.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new SignInResponse(n, connectionResult, account);
    }

    @Override
    public final SignInResponse[] newArray(final int n) {
        return new SignInResponse[n];
    }
}
