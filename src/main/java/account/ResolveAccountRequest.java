/*
 * Carries an account and a session number across a Parcel in the safe-parcel format. writeToParcel
 * wraps the three fields in a length-prefixed object header, and CREATOR reads them back by field
 * id, in any order, up to the recorded end. Instances never change after construction.
 */
package account;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The account part of a sign-in request: which account, for which session. Written as field 1
 * version, 2 account, 3 session id.
 */
public final class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR = new Parcelable.Creator<ResolveAccountRequest>() {
        @Override
        public ResolveAccountRequest createFromParcel(Parcel parcel) {
            // These defaults stand for any field missing from the parcel, so an omitted account
            // comes back as null.
            int versionCode = 0;
            Account account = null;
            int sessionId = 0;
            // Reads the object header and returns the parcel position where this object's data
            // ends.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        versionCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                        break;
                    case 3:
                        sessionId = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        // Field ids the reader does not know are skipped by their recorded size,
                        // so extra fields from another writer do not break reading.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Fails if reading did not stop exactly at the end the header gave.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ResolveAccountRequest(versionCode, account, sessionId);
        }

        @Override
        public ResolveAccountRequest[] newArray(int size) {
            return new ResolveAccountRequest[size];
        }
    };

    public final int versionCode;
    public final Account account;
    public final int sessionId;

    public ResolveAccountRequest(int versionCode, Account account, int sessionId) {
        this.versionCode = versionCode;
        this.account = account;
        this.sessionId = sessionId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Reserves the header whose size finishObjectHeader fills in once all fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // With the final false, a null account writes nothing, and the reader then keeps its null
        // default.
        SafeParcelWriter.writeParcelable(parcel, 2, account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, sessionId);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
