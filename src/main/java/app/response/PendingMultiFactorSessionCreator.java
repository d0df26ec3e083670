/*
 * Rebuilds a PendingMultiFactorSession from a SafeParcel. It dispatches on field ids up to the end
 * position and passes the three values to the three-argument constructor.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.List;

/**
 * Reads the layout written by PendingMultiFactorSession: 1 session id, 2 token, 3 phone factors.
 */
public final class PendingMultiFactorSessionCreator implements Parcelable.Creator<PendingMultiFactorSession> {

    @Override
    public PendingMultiFactorSession createFromParcel(Parcel parcel) {
        String sessionId = null;
        String token = null;
        // Unlike the EnrolledFactors reader, an absent field 3 leaves this null, not an empty
        // list.
        List<PhoneMultiFactorInfo> phoneFactors = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Order does not matter, a repeated id keeps the last value, and unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    sessionId = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    token = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    phoneFactors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws unless reading ended exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A session id left out when writing because it was null comes back null here, so the
        // round trip keeps it unset.
        return new PendingMultiFactorSession(sessionId, token, phoneFactors);
    }

    @Override
    public PendingMultiFactorSession[] newArray(int size) {
        return new PendingMultiFactorSession[size];
    }
}
