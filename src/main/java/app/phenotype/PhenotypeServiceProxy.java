/*
 * Wraps an IBinder as a PhenotypeService, handing the base class a fixed descriptor string.
 */
package app.phenotype;

import android.os.IBinder;

public final class PhenotypeServiceProxy extends BinderProxy implements PhenotypeService {
    
    public PhenotypeServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }
}
