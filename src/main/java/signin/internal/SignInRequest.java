/*
 * Safe-parcel form of a sign-in request: writeToParcel puts the version and the account request
 * inside one length-prefixed object, and CREATOR, a SignInRequestCreator, reads them back by field
 * id, so both sides must keep ids 1 and 2.
 */
package signin.internal;

import account.ResolveAccountRequest;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request passed to startSignIn. Field 1 is the version and field 2 the account request, read
 * back by SignInRequestCreator.
 */
public final class SignInRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInRequest> CREATOR;
    public final int versionCode;
    public final ResolveAccountRequest accountData;

    static {
        CREATOR = new SignInRequestCreator();
    }

    public SignInRequest(final ResolveAccountRequest accountData) {
        // Requests built locally always carry version 1.
        this(1, accountData);
    }

    /**
     * The creator uses this constructor so that a parsed version is kept as read rather than reset
     * to 1.
     */
    public SignInRequest(final int versionCode, final ResolveAccountRequest accountData) {
        this.versionCode = versionCode;
        this.accountData = accountData;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // beginObjectHeader reserves the length slot that finishObjectHeader fills once both
        // fields are written; the end it records is what the reader checks.
        final int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        // With false, a null account request writes no field at all, so the reader keeps its null
        // default.
        SafeParcelWriter.writeParcelable(parcel, 2, this.accountData, n, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
