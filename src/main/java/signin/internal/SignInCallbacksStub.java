package signin.internal;

import ipc.ParcelUtils;
import ipc.ServiceStub;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;

/**
 * Decodes incoming transactions and forwards them to the SignInCallbacks methods. The codes must
 * match the ones the sender uses.
 */
public abstract class SignInCallbacksStub extends ServiceStub implements SignInCallbacks
{
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public boolean dispatchTransaction(int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Codes 1, 2 and 5, like any unknown code, return false and write no reply.
        switch (n) {
            default: {
                return false;
            }
            case 8: {
                SignInResponse signInResponse = null;
                signInResponse = ParcelUtils.createParcelable(parcel, SignInResponse.CREATOR);
                onSignInResponse(signInResponse);
                break;
            }
            case 7: {
                GoogleSignInAccount googleSignInAccount = null;
                // Arguments are read in the order the sender wrote them. Swapping the two reads
                // here or in case 3 would misparse the parcel.
                final Status status2 = ParcelUtils.createParcelable(parcel, Status.CREATOR);
                googleSignInAccount = ParcelUtils.createParcelable(parcel, GoogleSignInAccount.CREATOR);
                onSignedIn(status2, googleSignInAccount);
                break;
            }
            case 6: {
                onRevokeAccessComplete(ParcelUtils.createParcelable(parcel, Status.CREATOR));
                break;
            }
            case 4: {
                onSignOutComplete(ParcelUtils.createParcelable(parcel, Status.CREATOR));
                break;
            }
            case 3: {
                ConnectionResult connectionResult = null;
                connectionResult = ParcelUtils.createParcelable(parcel, ConnectionResult.CREATOR);
                SignInActivityResult signInActivityResult = null;
                signInActivityResult = ParcelUtils.createParcelable(parcel, SignInActivityResult.CREATOR);
                onSignInResult(connectionResult, signInActivityResult);
                break;
            }
        }
        // Every handled code writes an empty success reply after its callback returns. An
        // exception from the callback skips this.
        parcel2.writeNoException();
        return true;
    }
}
