/*
 * Checks that PhenotypeServiceProxy returns from asBinder the same IBinder instance it was built
 * with, using a plain local Binder under Robolectric.
 */
package app.phenotype;

import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhenotypeServiceProxyTest {

    @Test
    public void keepsAndReturnsItsBinder() {
        IBinder binder = new Binder();
        PhenotypeServiceProxy proxy = new PhenotypeServiceProxy(binder);
        assertSame(binder, proxy.asBinder());
    }
}
