/*
 * Declares a Binder interface type with no methods of its own.
 */
package app.phenotype;

import android.os.IInterface;

public interface PhenotypeService extends IInterface {
    
}
