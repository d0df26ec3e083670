// Stand-in for firebase-auth's public class com.google.firebase.auth.PhoneMultiFactorInfo (firebase-auth is not served).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Carries only a uid and a phone number with a public constructor; firebase-auth's class also has
 * a display name, enrollment time and factor id.
 */
public class PhoneMultiFactorInfo extends MultiFactorInfo {
    public static final Parcelable.Creator<PhoneMultiFactorInfo> CREATOR = new Parcelable.Creator<PhoneMultiFactorInfo>() {
        @Override
        public PhoneMultiFactorInfo createFromParcel(Parcel parcel) {
            String uid = null;
            String phoneNumber = null;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        phoneNumber = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new PhoneMultiFactorInfo(uid, phoneNumber);
        }

        @Override
        public PhoneMultiFactorInfo[] newArray(int size) {
            return new PhoneMultiFactorInfo[size];
        }
    };

    private final String uid;
    private final String phoneNumber;

    public PhoneMultiFactorInfo(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, uid, false);
        SafeParcelWriter.writeString(parcel, 2, phoneNumber, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
