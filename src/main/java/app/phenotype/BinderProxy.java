/*
 * Wraps an IBinder so it can serve as an IInterface; asBinder returns the wrapped binder
 * unchanged.
 */
package app.phenotype;

import android.os.IBinder;
import android.os.IInterface;

public class BinderProxy implements IInterface {
    
    public final IBinder binder;
    
    public BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
    }
    
    @Override
    public IBinder asBinder() {
        return binder;
    }
}
