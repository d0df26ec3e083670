/*
 * Tests of the Binder plumbing of the sign-in client, all in one process. SignInServiceProxy
 * writes each call into a Parcel and transacts on Service, which decodes by transaction code and
 * records the arguments. For startSignIn, Service calls back at once on the callbacks binder it
 * was given. Callbacks appends whatever each incoming code delivers to one list, in arrival order.
 * send plays the remote caller of that list directly, so the tests' indices count list entries,
 * not calls.
 */
package signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import account.ResolveAccountRequest;
import account.ResolveAccountResponse;

import android.accounts.Account;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.IAccountAccessor;

import ipc.ParcelUtils;
import ipc.ServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInBinderTest {
    /**
     * The interface token send writes ahead of the arguments, which an AIDL-style stub checks
     * before reading them.
     */
    private static final String CALLBACKS = "com.google.android.gms.signin.internal.ISignInCallbacks";

    /** The sign-in service: it records what arrives and answers startSignIn on the callbacks binder. */
    static final class Service extends ServiceStub {
        SignInRequest request;
        IBinder callbacks;
        IBinder accessor;
        /**
         * number and sessionId start at -1, a value no test sends, so a call that never arrived
         * stays visible.
         */
        int number = -1;
        boolean flag;
        int sessionId = -1;

        Service() {
            super("com.google.android.gms.signin.internal.ISignInService");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The tests expect startSignIn, saveDefaultAccount and setSessionId from the proxy to
            // arrive as codes 12, 9 and 7.
            if (code == 12) {
                // Reads in the proxy's write order: the request parcelable first, then the
                // callbacks binder.
                request = ParcelUtils.createParcelable(data, SignInRequest.CREATOR);
                callbacks = data.readStrongBinder();
                // Answers inside the same transaction, so the response is already in received when
                // startSignIn returns. The test can read received.get(0) straight away.
                send(callbacks, 8, new SignInResponse(1, new ConnectionResult(0), new ResolveAccountResponse(1, new ConnectionResult(0), true)));
            } else if (code == 9) {
                accessor = data.readStrongBinder();
                number = data.readInt();
                // The boolean travels as an int; any nonzero value reads as true.
                flag = data.readInt() != 0;
            } else if (code == 7) {
                sessionId = data.readInt();
            } else {
                // Returning false marks the code as unknown and writes nothing to the reply.
                return false;
            }
            // The reply starts with the no-exception marker, which the caller's readException
            // consumes.
            reply.writeNoException();
            return true;
        }
    }

    /** The app's end: records each callback. */
    static final class Callbacks extends SignInCallbacksStub {
        /**
         * Two-argument callbacks add two entries, one per argument, so one call can fill two
         * indices.
         */
        final List<Object> received = new ArrayList<>();

        @Override
        public void onSignInResponse(SignInResponse response) {
            received.add(response);
        }

        @Override
        public void onRevokeAccessComplete(Status status) {
            received.add("revoke " + status.getStatusCode());
        }

        @Override
        public void onSignedIn(Status status, GoogleSignInAccount account) {
            received.add(status);
            received.add(account);
        }

        @Override
        public void onSignInResult(ConnectionResult result, SignInActivityResult activityResult) {
            received.add(result);
            received.add(activityResult);
        }

        @Override
        public void onSignOutComplete(Status status) {
            received.add("signOut " + status.getStatusCode());
        }
    }

    /**
     * Writes the interface token and each argument through ParcelUtils. The null argument in the
     * last test arrives as null. Then it transacts as a two-way call (flags 0). The reply is read
     * only when the code was handled, because an unhandled code leaves it empty. Both parcels are
     * recycled, and send returns whether the code was handled.
     */
    static boolean send(IBinder binder, int code, Parcelable... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(CALLBACKS);
        for (Parcelable arg : args) {
            ParcelUtils.writeParcelable(data, arg);
        }
        boolean handled = binder.transact(code, data, reply, 0);
        if (handled) {
            reply.readException();
        }
        data.recycle();
        reply.recycle();
        return handled;
    }

    @Test
    public void aSignInRequestGoesToTheServiceAndItsResponseComesBack() throws RemoteException {
        Service service = new Service();
        Callbacks callbacks = new Callbacks();
        Account account = new Account("u@example.com", "com.google");
        // Version 1, the account and session 42 go in; the assertions below read them back from
        // what Service decoded.
        new SignInServiceProxy(service).startSignIn(new SignInRequest(new ResolveAccountRequest(1, account, 42)), callbacks);

        assertEquals(1, service.request.versionCode);
        assertEquals(account, service.request.accountData.account);
        assertEquals(42, service.request.accountData.sessionId);
        // The same object comes back because the binder never leaves the process: readStrongBinder
        // returns the local Callbacks.
        assertSame(callbacks, service.callbacks);
        SignInResponse response = (SignInResponse) callbacks.received.get(0);
        assertEquals(1, response.versionCode);
        assertTrue(response.getConnectionResult().isSuccess());
        assertTrue(response.getAccount().saveDefaultAccount);
    }

    @Test
    public void theOtherServiceCallsArriveWithTheirArguments() throws RemoteException {
        Service service = new Service();
        // Only its binder is compared, so the method body does not matter.
        IAccountAccessor accessor = new IAccountAccessor.Stub() {
            @Override
            public Account zzb() {
                return null;
            }
        };
        SignInServiceProxy proxy = new SignInServiceProxy(service);
        proxy.saveDefaultAccount(accessor, 5, true);
        proxy.setSessionId(9);
        assertSame(accessor.asBinder(), service.accessor);
        assertEquals(5, service.number);
        assertTrue(service.flag);
        assertEquals(9, service.sessionId);
    }

    @Test
    public void eachCallbackCodeReachesItsMethodAndAnUnknownCodeIsNotHandled() throws RemoteException {
        Callbacks callbacks = new Callbacks();
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        // Codes 7, 6, 4 and 3 add 2, 1, 1 and 2 entries. Code 5 is unhandled, returns false and
        // adds none, so the list ends at 6 entries.
        assertTrue(send(callbacks, 7, Status.RESULT_SUCCESS, account));
        assertTrue(send(callbacks, 6, new Status(16)));
        assertTrue(send(callbacks, 4, Status.RESULT_SUCCESS));
        assertTrue(send(callbacks, 3, new ConnectionResult(4), new SignInActivityResult(2, 5, new Intent("done"))));
        assertFalse(send(callbacks, 5, Status.RESULT_SUCCESS));

        List<Object> got = callbacks.received;
        assertEquals(0, ((Status) got.get(0)).getStatusCode());
        assertEquals(account.getEmail(), ((GoogleSignInAccount) got.get(1)).getEmail());
        assertEquals("revoke 16", got.get(2));
        assertEquals("signOut 0", got.get(3));
        assertEquals(4, ((ConnectionResult) got.get(4)).getErrorCode());
        SignInActivityResult result = (SignInActivityResult) got.get(5);
        assertEquals(5, result.resultCode);
        assertEquals("done", result.data.getAction());
        // The status is derived from the result's first argument, 2, not set directly.
        assertEquals(Status.RESULT_CANCELED, result.getStatus());
        assertEquals(6, got.size());
    }

    @Test
    public void aLocalResponseAndResultArriveWithTheirArgumentsAndAnAbsentArgumentIsNull() throws RemoteException {
        Callbacks callbacks = new Callbacks();
        // A response made without a version code; only its account's saveDefaultAccount is checked
        // to survive the round trip.
        assertTrue(send(callbacks, 8, new SignInResponse(new ConnectionResult(0), new ResolveAccountResponse(1, null, true))));
        assertTrue(send(callbacks, 3, new ConnectionResult(4), new SignInActivityResult(5, new Intent("done"))));
        assertTrue(((SignInResponse) callbacks.received.get(0)).getAccount().saveDefaultAccount);
        // Index 2, because the first send added one entry (the response) and the second added two
        // (the connection result, then this).
        SignInActivityResult result = (SignInActivityResult) callbacks.received.get(2);
        assertEquals(5, result.resultCode);
        assertEquals("done", result.data.getAction());
        // A response made from the int alone reports error code 8 on its connection result.
        assertEquals(8, new SignInResponse(3).getConnectionResult().getErrorCode());
        assertTrue(send(callbacks, 7, Status.RESULT_SUCCESS, null));
        // The null account lands at index 4, after its status at index 3.
        assertNull(callbacks.received.get(4));
    }
}
