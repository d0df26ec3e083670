/*
 * Declares the five Binder callbacks a sign-in service invokes on the client: the sign-in
 * response, the sign-in result with its activity outcome, sign-in with an account, and completion
 * of sign-out and of access revocation; each may throw RemoteException.
 */
package signin.internal;

import com.google.android.gms.common.ConnectionResult;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {
    void onSignInResponse(final SignInResponse response) throws RemoteException;

    void onRevokeAccessComplete(final Status status) throws RemoteException;

    void onSignedIn(final Status status, final GoogleSignInAccount account) throws RemoteException;

    void onSignInResult(final ConnectionResult connectionResult, final SignInActivityResult activityResult) throws RemoteException;

    void onSignOutComplete(final Status status) throws RemoteException;
}
