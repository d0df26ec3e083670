/*
 * Keeps a list of phone second factors. fromList builds it from general MultiFactorInfo entries,
 * getFactors hands out a copy, and the parcel round trip goes through writeToParcel and CREATOR.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's enrolled second factors; only phone factors are kept. Written as field 1, a typed list.
 */
public final class EnrolledFactors extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EnrolledFactors> CREATOR = new Parcelable.Creator<EnrolledFactors>() {
        @Override
        public EnrolledFactors createFromParcel(Parcel parcel) {
            // Starts empty, so a parcel without field 1 yields an empty list rather than null.
            List<PhoneMultiFactorInfo> factors = new ArrayList<>();
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    // A repeated field 1 replaces the earlier list.
                    factors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws unless reading stopped exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new EnrolledFactors(factors);
        }

        @Override
        public EnrolledFactors[] newArray(int size) {
            return new EnrolledFactors[size];
        }
    };

    /**
     * Never null when built through fromList or CREATOR; the public constructor stores whatever it
     * is given.
     */
    private final List<PhoneMultiFactorInfo> factors;

    public EnrolledFactors(List<PhoneMultiFactorInfo> factors) {
        this.factors = factors;
    }

    /**
     * A null list gives no factors; entries that are not phone factors are dropped.
     */
    public static EnrolledFactors fromList(List<MultiFactorInfo> list) {
        // Example: entries phone A, other B, phone C give A and C; null entries fail the
        // instanceof test and are dropped too.
        List<PhoneMultiFactorInfo> factors = new ArrayList<>();
        if (list != null) {
            for (MultiFactorInfo info : list) {
                if (info instanceof PhoneMultiFactorInfo) {
                    factors.add((PhoneMultiFactorInfo) info);
                }
            }
        }
        return new EnrolledFactors(factors);
    }

    public List<MultiFactorInfo> getFactors() {
        // Returns a fresh ArrayList on each call, so callers can change it without touching this
        // object; the element type widens to MultiFactorInfo.
        return new ArrayList<MultiFactorInfo>(factors);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Because writeNull is false, a null list would be left out of the parcel.
        SafeParcelWriter.writeTypedList(parcel, 1, factors, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
