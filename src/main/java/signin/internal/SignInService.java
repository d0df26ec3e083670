package signin.internal;

import com.google.android.gms.common.internal.IAccountAccessor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls into the remote sign-in service. SignInServiceProxy sends each of them over binder.
 */
public interface SignInService extends IInterface
{
    void startSignIn(final ResolveAccountRequest p0, final SignInCallbacks p1) throws RemoteException;

    void sendCallbacks(final IAccountAccessor p0, final int p1, final boolean p2) throws RemoteException;

    void setSessionId(final int p0) throws RemoteException;
}
