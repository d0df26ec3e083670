/*
 * Robolectric tests for the install-referrer lookup and for PushLogger. blockingContext wraps the
 * app so that every package-manager lookup and bind attempt is counted and every bind fails.
 * installStore makes a store package and its referrer service resolvable, and the tests count the
 * tries an InstallReferrerManager makes under each setup. One test binds a working referrer
 * service and reruns G's push-client setup; the last test writes log lines and checks where the
 * file lands.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.adpdigital.push.AdpPushClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 6: the install referrer's tries, retries and stop, and the push log file. */
@RunWith(AppTestRunner.class)
public class InstallReferrerAndLogTest {

    /**
     * The referrer service component that installStore makes resolvable and that the init test
     * binds its stub to.
     */
    static final ComponentName STORE_SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Atomic because the test thread polls these counters while the manager's work updates them.
     */
    final AtomicInteger lookups = new AtomicInteger();
    final AtomicInteger binds = new AtomicInteger();
    /**
     * Discards the referrer, for tests that only count tries.
     */
    final InstallReferrerReadListener ignored = (referrer, clickTs, beginTs) -> { };

    /** The app's context, counting the lookups and binds; binding to the store is blocked. */
    Context blockingContext() {
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself keeps callers that ask for the application context
                // inside its counting and blocking.
                return this;
            }

            @Override
            public PackageManager getPackageManager() {
                lookups.incrementAndGet();
                return super.getPackageManager();
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                binds.incrementAndGet();
                // false is the platform's answer for a bind that was not made, so no
                // ServiceConnection callback follows.
                return false;
            }
        };
    }

    /** A store recent enough for the install referrer library. */
    void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Without this package, as in the first test, the lookup finds no store at all.
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = STORE_SERVICE.getPackageName();
        service.serviceInfo.name = STORE_SERVICE.getClassName();
        // Lets the bind intent, with its explicit component, resolve to the store's referrer
        // service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(STORE_SERVICE), service);
    }

    @Test
    public void withoutAStoreItStopsAtTheFirstTry() throws Exception {
        InstallReferrerManager manager = new InstallReferrerManager(blockingContext(), ignored);
        // Waits for the first lookup, then allows 300 ms for a retry to show up before checking
        // that none came and nothing was bound.
        PushTestBase.await("first try", () -> lookups.get() > 0);
        Thread.sleep(300);
        // retryCount stays 0 because no store was found, so the manager never retries.
        assertEquals(0, manager.retryCount);
        assertEquals(0, binds.get());
    }

    @Test
    public void aBlockedStoreIsRetriedTwiceThreeSecondsApartThenLeft() throws Exception {
        installStore();
        InstallReferrerManager manager = new InstallReferrerManager(blockingContext(), ignored);
        // Three binds are the first try plus two retries; the further 3.5 s sleep is longer than
        // one retry gap, so a fourth try would have shown by then.
        PushTestBase.await("three tries", () -> binds.get() == 3);
        Thread.sleep(3500);
        assertEquals(3, binds.get());
        assertEquals(2, manager.retryCount);
    }

    @Test
    public void initReadsTheReferrerFromTheStoreAndSavesIt() throws Exception {
        installStore();
        IBinder store = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                // Answers with the referrer string and the click and install-begin times in
                // seconds.
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=lorvavik");
                details.putLong("referrer_click_timestamp_seconds", 100);
                details.putLong("install_begin_timestamp_seconds", 200);
                return details;
            }
        };
        // Robolectric hands this binder to any bindService call for the store's component, so this
        // time the bind succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(STORE_SERVICE, store);
        // G's set-up again, on a start that finds the store
        G g = (G) app;
        // Cleared first, so the client read back below is the one that initPushClient sets up now.
        g.pushClient = null;
        g.initPushClient();
        AdpPushClient client = g.pushClient;
        // Polls until the client reports referrer data, then checks that the three values came
        // across unchanged.
        PushTestBase.await("referrer", client::hasInstallReferrerData);
        assertEquals("utm_source=lorvavik", client.getInstallReferrer());
        assertEquals(100, client.getInstallReferrerClickTs());
        assertEquals(200, client.getInstallReferrerInstallBeginTs());
    }

    @Test
    public void pushLoggerAppendsToItsLogFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set by hand to the state just reported as mounted, so the logger reads the same value
        // that the shadow gives.
        PushLogger.state = Environment.getExternalStorageState();
        PushLogger.d("JOB", "first line");
        PushLogger.e("JOB", "second line");
        // in the app's own files, not on the shared storage that other apps read
        File log = new File(app.getFilesDir(), ".adp/" + PushLogger.logFileName + ".log");
        // The file name begins with the package name and an underscore.
        assertTrue(PushLogger.logFileName.startsWith("com.lorvavik_"));
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Both lines logged above must be in the one file, each tagged with [JOB], and the second
        // must also be marked ERROR.
        assertTrue(text, text.contains("[JOB]: first line") && text.contains("[JOB]: ERROR second line"));
        // No .adp folder may appear on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".adp").exists());
    }
}
