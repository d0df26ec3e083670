/*
 * Declares the remote sign-in operations a client calls: starting sign-in with a request and a
 * callback object, saving a default account through an accessor, and setting a session id.
 */
package signin.internal;

import com.google.android.gms.common.internal.IAccountAccessor;

import android.os.IInterface;
import android.os.RemoteException;

public interface SignInService extends IInterface
{
    void startSignIn(final SignInRequest signInRequest, final SignInCallbacks signInCallbacks) throws RemoteException;

    void saveDefaultAccount(final IAccountAccessor accountAccessor, final int n, final boolean b) throws RemoteException;

    void setSessionId(final int sessionId) throws RemoteException;
}
