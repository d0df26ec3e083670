/*
 * Carries a version code, a ConnectionResult and a save-as-default flag across a Parcel in
 * SafeParcelable form. writeToParcel puts the three fields under numbered headers inside an object
 * header. CREATOR reads that framing back in whatever field order it finds, so both sides must
 * keep the same field numbers.
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The account part of a sign-in response: how resolving the account went and whether it should be
 * saved as the default. Written as field 1 version, 2 connection result, 3 save-as-default.
 */
public final class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new Parcelable.Creator<ResolveAccountResponse>() {
        @Override
        public ResolveAccountResponse createFromParcel(Parcel parcel) {
            // These defaults hold for any field the parcel lacks: version 0, no ConnectionResult,
            // and not saving the default.
            int versionCode = 0;
            ConnectionResult connectionResult = null;
            boolean saveDefaultAccount = false;
            // validateObjectHeader returns the position where this object's data ends; that bound
            // stops the loop before it reads whatever follows in the parcel.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        versionCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                        break;
                    case 3:
                        saveDefaultAccount = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        // An unknown id is skipped by its recorded size, so a parcel with extra
                        // fields still reads.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws when reading did not stop exactly at the recorded end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ResolveAccountResponse(versionCode, connectionResult, saveDefaultAccount);
        }

        @Override
        public ResolveAccountResponse[] newArray(int size) {
            return new ResolveAccountResponse[size];
        }
    };

    public final int versionCode;
    public final ConnectionResult connectionResult;
    public final boolean saveDefaultAccount;

    public ResolveAccountResponse(int versionCode, ConnectionResult connectionResult, boolean saveDefaultAccount) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        // With false, a null connectionResult writes no field 2 at all, and the reader then leaves
        // it null.
        SafeParcelWriter.writeParcelable(parcel, 2, connectionResult, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 3, saveDefaultAccount);
        // Goes back to start and fills in the object's length, which validateObjectHeader on the
        // reading side depends on.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
