/*
 * Gives every callback an empty body, so this class can be instantiated directly. A subclass can
 * override only onSignInResponse; the other four methods are final and drop whatever the stub
 * dispatches to them.
 */
package signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;

public class SignInCallbacksAdapter extends SignInCallbacksStub
{
    /**
     * The one overridable hook; without an override, a sign-in response is ignored.
     */
    @Override
    public void onSignInResponse(final SignInResponse signInResponse) throws RemoteException {
    }

    @Override
    public final void onSignOutComplete(final Status status) throws RemoteException {
    }

    @Override
    public final void onSignInResult(final ConnectionResult connectionResult, final SignInActivityResult signInActivityResult) throws RemoteException {
    }

    @Override
    public final void onSignedIn(final Status status, final GoogleSignInAccount googleSignInAccount) throws RemoteException {
    }

    @Override
    public final void onRevokeAccessComplete(final Status status) throws RemoteException {
    }
}
