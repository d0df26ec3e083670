/*
 * Server side matching ServiceProxy: the token that obtainParcel writes first is what onTransact
 * checks against the descriptor given to the constructor, before a subclass reads any argument.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The receiving end of a Binder interface. Each incoming call must carry the interface
 * descriptor; the subclass decodes it in dispatchTransaction and returns false for a code it does
 * not know. System codes (above LAST_CALL_TRANSACTION) go to Binder.
 */
public abstract class ServiceStub extends Binder implements IInterface {

    public ServiceStub(String descriptor) {
        // Attaching the descriptor lets queryLocalInterface return this object to a caller in the
        // same process, and supplies the value that getInterfaceDescriptor returns below.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // A parcel that starts with another descriptor is refused here with an exception, so
        // dispatchTransaction never sees it.
        data.enforceInterface(getInterfaceDescriptor());
        return dispatchTransaction(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
