/*
 * Wraps a sign-in service reply, a ConnectionResult plus an optional resolved account, as a
 * safe-parcelable value whose fields are all final. writeToParcel emits version, connection result
 * and account under ids 1 to 3, and SignInResponseCreator reads them back by id.
 */
package signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import account.ResolveAccountResponse;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR;
    public final int versionCode;
    public final ResolveAccountResponse account;
    public final ConnectionResult connectionResult;

    static {
        CREATOR = new SignInResponseCreator();
    }

    /**
     * Client-side constructor, which stamps version 1.
     */
    public SignInResponse(final ConnectionResult connectionResult, final ResolveAccountResponse account) {
        this(1, connectionResult, account);
    }

    public SignInResponse(final int versionCode, final ConnectionResult connectionResult, final ResolveAccountResponse account) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.account = account;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        // Because writeNull is false, a null connection result or account is left out of the
        // parcel, and the creator then leaves that field null when reading.
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, n, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.account, n, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    public final ResolveAccountResponse getAccount() {
        return this.account;
    }

    // The argument is not used.
    public SignInResponse(final int n) {
        // Builds an error response: an INTERNAL_ERROR result with no resolution intent and no
        // account.
        this(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null), null);
    }
}
