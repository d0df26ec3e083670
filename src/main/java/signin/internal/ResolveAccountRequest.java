package signin.internal;

import account.AccountAccessor;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request passed to startSignIn. Field 1 is the version and field 2 the account accessor, read
 * back by ResolveAccountRequestCreator.
 */
public final class ResolveAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountRequest> CREATOR;
    public final int versionCode;
    public final AccountAccessor accountData;

    static {
        CREATOR = new ResolveAccountRequestCreator();
    }

    public ResolveAccountRequest(final AccountAccessor accountData) {
        // Requests built locally always carry version 1.
        this(1, accountData);
    }

    public ResolveAccountRequest(final int versionCode, final AccountAccessor accountData) {
        this.versionCode = versionCode;
        this.accountData = accountData;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(parcel, 2, this.accountData, n, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
