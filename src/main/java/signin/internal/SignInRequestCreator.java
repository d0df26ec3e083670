/*
 * Decoding side of SignInRequest: it walks one safe-parcel object field by field, keeps the
 * version and account request it finds, and passes both to the two-argument constructor.
 */
package signin.internal;

import account.ResolveAccountRequest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a SignInRequest from the field layout written by SignInRequest.writeToParcel.
 */
public final class SignInRequestCreator implements Parcelable.Creator<SignInRequest> {
    @Override
    public final SignInRequest[] newArray(final int n) {
        return new SignInRequest[n];
    }

    @Override
    public final SignInRequest createFromParcel(final Parcel parcel) {
        // The value is the absolute position where this object ends, not a length; the loop reads
        // until the parcel position reaches it.
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        ResolveAccountRequest resolveAccountRequest = null;
        // Fields missing from the parcel keep these defaults: version 0 and a null account request.
        int n = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = SafeParcelReader.readHeader(parcel);
            final int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    // Unknown field ids are skipped, so a writer that adds fields can still be
                    // parsed.
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    // The nested request is decoded by ResolveAccountRequest's own CREATOR from
                    // inside this field.
                    resolveAccountRequest = SafeParcelReader.createParcelable(parcel, header, ResolveAccountRequest.CREATOR);
                }
            } else {
                // A repeated field id overwrites the earlier value, so the last one wins.
                n = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object end recorded in the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new SignInRequest(n, resolveAccountRequest);
    }
}
