/*
 * Receives incoming ISignInCallbacks transactions, unpacks each Parcel into typed arguments, and
 * forwards them to the SignInCallbacks method chosen by the transaction code. Subclasses supply
 * the callback bodies, and SignInCallbacksAdapter supplies empty ones.
 */
package signin.internal;

import ipc.ParcelUtils;
import ipc.ServiceStub;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;

public abstract class SignInCallbacksStub extends ServiceStub implements SignInCallbacks
{
    public SignInCallbacksStub() {
        // Interface descriptor under which this callback object is identified to the remote
        // caller.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            // Unknown codes return false, which leaves the transaction unhandled and the reply
            // untouched.
            default: {
                return false;
            }
            case 8: {
                onSignInResponse(ParcelUtils.createParcelable(data, SignInResponse.CREATOR));
                break;
            }
            case 7: {
                // Arguments are read in the order they were written: the Status comes before the
                // account, just as the ConnectionResult comes before the activity result in code
                // 3.
                final Status status = ParcelUtils.createParcelable(data, Status.CREATOR);
                onSignedIn(status, ParcelUtils.createParcelable(data, GoogleSignInAccount.CREATOR));
                break;
            }
            case 6: {
                onRevokeAccessComplete(ParcelUtils.createParcelable(data, Status.CREATOR));
                break;
            }
            case 4: {
                onSignOutComplete(ParcelUtils.createParcelable(data, Status.CREATOR));
                break;
            }
            case 3: {
                final ConnectionResult connectionResult = ParcelUtils.createParcelable(data, ConnectionResult.CREATOR);
                onSignInResult(connectionResult, ParcelUtils.createParcelable(data, SignInActivityResult.CREATOR));
                break;
            }
        }
        // Reached only for handled codes; if a callback throws, this line is skipped and no clean
        // reply is recorded.
        reply.writeNoException();
        return true;
    }
}
