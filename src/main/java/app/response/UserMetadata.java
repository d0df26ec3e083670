/*
 * Stores two millisecond timestamps and moves them through a Parcel. writeToParcel writes them as
 * long fields 1 and 2 inside one object header, and CREATOR scans that header's fields by id to
 * rebuild the same pair. The getters return the stored values unchanged.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseUserMetadata;

/**
 * When the user last signed in and was created (ms). Written as field 1 last sign-in, 2 creation.
 */
public final class UserMetadata extends AbstractSafeParcelable implements FirebaseUserMetadata {
    public static final Parcelable.Creator<UserMetadata> CREATOR = new Parcelable.Creator<UserMetadata>() {
        @Override
        public UserMetadata createFromParcel(Parcel parcel) {
            // A field missing from the parcel leaves its timestamp at 0, so a missing value cannot
            // be told apart from the epoch.
            long lastSignIn = 0;
            long creation = 0;
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        lastSignIn = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 2:
                        creation = SafeParcelReader.readLong(parcel, header);
                        break;
                    default:
                        // Ids other than 1 and 2 are skipped by their declared size, so fields
                        // added later do not break reading.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new UserMetadata(lastSignIn, creation);
        }

        @Override
        public UserMetadata[] newArray(int size) {
            return new UserMetadata[size];
        }
    };

    private final long lastSignInTimestamp;
    private final long creationTimestamp;

    public UserMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    @Override
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // These field ids must match the cases in CREATOR. Writing the two longs under swapped ids
        // would swap the timestamps on read.
        SafeParcelWriter.writeLong(parcel, 1, lastSignInTimestamp);
        SafeParcelWriter.writeLong(parcel, 2, creationTimestamp);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
