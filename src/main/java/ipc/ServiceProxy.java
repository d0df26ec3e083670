/*
 * Client side of a Binder interface: a subclass gets a parcel from obtainParcel, appends its
 * arguments and passes it to transact, which sends it to remote and frees both parcels.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The calling end of a Binder interface: each call starts with the interface descriptor and waits
 * for the reply, rethrowing an exception that the other side reported.
 */
public class ServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public ServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        // The token goes first because ServiceStub.onTransact checks it before any argument is
        // read.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Only the exception header of the reply is read, so calls made through this method
            // return no value.
            reply.readException();
        } finally {
            // transact owns data from here on: it is recycled even when the call throws, so
            // callers must not reuse it.
            data.recycle();
            reply.recycle();
        }
    }
}
