package signin.internal;

import account.AccountAccessor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a ResolveAccountRequest from the field layout written by
 * ResolveAccountRequest.writeToParcel.
 */
public final class ResolveAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(final int n) {
        return new ResolveAccountRequest[n];
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        AccountAccessor accountAccessor = null;
        // Fields missing from the parcel keep these defaults: version 0 and a null accessor.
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
                    accountAccessor = SafeParcelReader.createParcelable(parcel, header, AccountAccessor.CREATOR);
                }
            } else {
                n = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the object end recorded in the header.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ResolveAccountRequest(n, accountAccessor);
    }
}
