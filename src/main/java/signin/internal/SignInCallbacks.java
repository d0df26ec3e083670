package signin.internal;

import com.google.android.gms.common.ConnectionResult;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Results sent back from the sign-in service. SignInCallbacksStub maps each incoming transaction
 * code to one of these methods.
 */
public interface SignInCallbacks extends IInterface {
    void onSignInResponse(final SignInResponse p0) throws RemoteException;

    void onRevokeAccessComplete(final Status p0) throws RemoteException;

    void onSignedIn(final Status p0, final GoogleSignInAccount p1) throws RemoteException;

    void onSignInResult(final ConnectionResult p0, final SignInActivityResult p1) throws RemoteException;

    void onSignOutComplete(final Status p0) throws RemoteException;
}
