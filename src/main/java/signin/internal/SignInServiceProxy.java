/*
 * Client-side Binder proxy for the sign-in service. Each method packs its arguments into a Parcel
 * taken from obtainParcel and sends it with transact under a fixed transaction code: 9, 7 or 12.
 */
package signin.internal;

import com.google.android.gms.common.internal.IAccountAccessor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.ParcelUtils;
import ipc.ServiceProxy;

public final class SignInServiceProxy extends ServiceProxy implements SignInService {
    public SignInServiceProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    @Override
    public final void saveDefaultAccount(final IAccountAccessor accountAccessor, final int n, final boolean b) throws RemoteException {
        // Arguments are written in the order the remote side reads them: accessor binder, then
        // the int, then the boolean.
        final Parcel data = this.obtainParcel();
        ParcelUtils.writeStrongBinder(data, accountAccessor);
        data.writeInt(n);
        ParcelUtils.writeBoolean(data, b);
        this.transact(9, data);
    }

    @Override
    public final void setSessionId(final int sessionId) throws RemoteException {
        final Parcel data = this.obtainParcel();
        data.writeInt(sessionId);
        this.transact(7, data);
    }

    @Override
    public final void startSignIn(final SignInRequest signInRequest, final SignInCallbacks signInCallbacks) throws RemoteException {
        final Parcel data = this.obtainParcel();
        // The request goes first and the callbacks second, matching the order in which the
        // receiving side reads them.
        ParcelUtils.writeParcelable(data, signInRequest);
        // The callbacks travel as a binder reference rather than a copy, so the service can call
        // back into this process later through a SignInCallbacksStub.
        ParcelUtils.writeStrongBinder(data, signInCallbacks);
        this.transact(12, data);
    }
}
