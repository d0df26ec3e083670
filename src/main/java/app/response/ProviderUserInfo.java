/*
 * Carries one sign-in provider's profile of a user through a Parcel and exposes it through the
 * Firebase UserInfo getters. writeToParcel writes the eight values as numbered safe-parcel fields
 * inside one object header. CREATOR reads them back by field id, in whatever order they appear,
 * and passes them to the same constructor, so both sides must agree on the ids. All state is final
 * and set once in the constructor. getPhotoUrl is the only getter that converts, turning the
 * stored string into a Uri on each call.
 */
package app.response;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.UserInfo;

/**
 * One provider's view of a user, with the provider's raw user info (JSON) when it sent any.
 * Written as field 1 uid, 2 provider id, 3 display name, 4 photo URL, 5 email, 6 phone number,
 * 7 email verified, 8 raw user info.
 */
public final class ProviderUserInfo extends AbstractSafeParcelable implements UserInfo {
    public static final Parcelable.Creator<ProviderUserInfo> CREATOR = new Parcelable.Creator<ProviderUserInfo>() {
        @Override
        public ProviderUserInfo createFromParcel(Parcel parcel) {
            // Seven slots hold the seven string fields. The boolean field 7 has no slot, so field
            // 8 moves down into the last one, and a string field that never appears stays null.
            String[] strings = new String[7];
            boolean emailVerified = false;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int id = SafeParcelReader.getFieldId(header);
                if (id == 7) {
                    emailVerified = SafeParcelReader.readBoolean(parcel, header);
                } else if (id >= 1 && id <= 8) {
                    // Ids 1 to 6 go to slots 0 to 5 and id 8 goes to slot 6. For example, the raw
                    // user info under id 8 lands in strings[6], which is the constructor's last
                    // argument.
                    strings[id == 8 ? 6 : id - 1] = SafeParcelReader.createString(parcel, header);
                } else {
                    // Ids outside 1 to 8 are skipped by their declared size, so a parcel carrying
                    // extra fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ProviderUserInfo(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], emailVerified, strings[6]);
        }

        @Override
        public ProviderUserInfo[] newArray(int size) {
            return new ProviderUserInfo[size];
        }
    };

    public final String uid;
    public final String providerId;
    public final String displayName;
    public final String photoUrl;
    public final String email;
    public final String phoneNumber;
    public final boolean emailVerified;
    public final String rawUserInfo;

    public ProviderUserInfo(String uid, String providerId, String displayName, String photoUrl, String email,
            String phoneNumber, boolean emailVerified, String rawUserInfo) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.emailVerified = emailVerified;
        this.rawUserInfo = rawUserInfo;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        // Null or empty gives null rather than an empty Uri. Any other string is parsed again on
        // every call.
        return TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getRawUserInfo() {
        return rawUserInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null string writes no field at all, and the reader then
        // finds no such id and leaves that value null.
        SafeParcelWriter.writeString(parcel, 1, uid, false);
        SafeParcelWriter.writeString(parcel, 2, providerId, false);
        SafeParcelWriter.writeString(parcel, 3, displayName, false);
        SafeParcelWriter.writeString(parcel, 4, photoUrl, false);
        SafeParcelWriter.writeString(parcel, 5, email, false);
        SafeParcelWriter.writeString(parcel, 6, phoneNumber, false);
        SafeParcelWriter.writeBoolean(parcel, 7, emailVerified);
        SafeParcelWriter.writeString(parcel, 8, rawUserInfo, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
