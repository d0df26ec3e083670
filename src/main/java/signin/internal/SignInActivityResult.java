/*
 * Carries the outcome of a sign-in activity, a result code and an optional Intent, as a
 * safe-parcelable Result that can cross Binder and report a Status. Callers normally use the
 * two-argument constructor, which stamps version 2. writeToParcel emits the three fields under ids
 * 1 to 3, and the shared CREATOR rebuilds an instance on the receiving side.
 */
package signin.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class SignInActivityResult extends AbstractSafeParcelable implements Result
{
    /**
     * Shared creator that parcel readers, such as SignInCallbacksStub, use to rebuild instances.
     */
    public static final Parcelable.Creator<SignInActivityResult> CREATOR;
    public final int versionCode;
    public int resultCode;
    public Intent data;

    static {
        CREATOR = new SignInActivityResultCreator();
    }

    /**
     * Defaults give resultCode 0 and no data, so getStatus reports success.
     */
    public SignInActivityResult()
    {
        this(0, null);
    }

    public SignInActivityResult(final int resultCode, final Intent data)
    {
        this(2, resultCode, data);
    }

    public SignInActivityResult(final int versionCode, final int resultCode, final Intent data) {
        this.versionCode = versionCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Only code 0 counts as success; any other value, for example 1 or -1, maps to canceled.
        if (this.resultCode == 0) {
            return Status.RESULT_SUCCESS;
        }
        return Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, this.resultCode);
        SafeParcelWriter.writeParcelable(parcel, 3, this.data, n, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
