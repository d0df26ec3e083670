/*
 * Checks when TokenManager schedules token refreshes on the main looper. Refreshes run only while
 * there are listeners and the app is in the foreground, a fixed time before expiry, and network
 * failures are retried after a delay that doubles. setUp replaces the scheduler's refresh action
 * with a counter, so tests read refreshes instead of sending requests. Each test advances the
 * paused main looper's clock with idleFor to reach a scheduled time.
 */
package app.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import api.TokenResponse;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseOptions;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    private TokenManager manager;
    private int refreshes;

    @Before
    public void setUp() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "tokens");
        manager = new TokenManager(app);
        // Replaced before any token is set, so no real refresh can run in these tests.
        manager.scheduler.refreshable = () -> refreshes++;
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    /** A token issued now that lives an hour is refreshed five minutes before it expires. */
    private void tokenOfOneHour() {
        manager.updateToken(new TokenResponse("id", 3600, System.currentTimeMillis()));
    }

    @Test
    public void aRefreshIsScheduledFromTheExpiryOnlyWithListenersAndCancelledWithTheLast() {
        tokenOfOneHour();
        // Without listeners nothing is scheduled, even well past the token's expiry.
        main().idleFor(Duration.ofHours(2));
        assertEquals(0, refreshes);

        manager.setListenerCount(1);
        // 3290 seconds stops 10 short of the refresh point at 3300 (3600 minus 300 seconds), and
        // the next 20 seconds cross it.
        main().idleFor(Duration.ofSeconds(3290));
        assertEquals(0, refreshes);
        main().idleFor(Duration.ofSeconds(20));
        assertEquals(1, refreshes);

        tokenOfOneHour();
        // Dropping to zero listeners must cancel the refresh scheduled for the token just set.
        manager.setListenerCount(0);
        main().idleFor(Duration.ofHours(2));
        assertEquals(1, refreshes);
    }

    @Test
    public void goingToTheBackgroundStopsTheRefreshAndComingBackSchedulesIt() {
        manager.setListenerCount(2);
        tokenOfOneHour();
        // Simulates the app's UI being hidden, which the manager learns through
        // BackgroundDetector.
        BackgroundDetector.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(manager.inBackground);
        assertFalse(manager.shouldRefresh());
        main().idleFor(Duration.ofHours(2));
        assertEquals(0, refreshes);

        BackgroundDetector.getInstance().onActivityResumed(Robolectric.buildActivity(android.app.Activity.class).get());
        assertFalse(manager.inBackground);
        // Back in the foreground a refresh is scheduled again; 3310 seconds passes the 3300 point
        // of the one-hour token.
        main().idleFor(Duration.ofSeconds(3310));
        assertEquals(1, refreshes);
    }

    @Test
    public void aNetworkFailureRetriesAfterAGrowingDelayAndOtherFailuresDoNot() {
        RetryOnFailure retry = new RetryOnFailure(manager);
        retry.onFailure(new IllegalStateException("bad token"));
        // -1 marks no pending retry: a failure that is not a network error is not retried.
        assertEquals(-1L, manager.scheduler.retryDelay);

        retry.onFailure(new FirebaseNetworkException("offline"));
        // The first network retry waits 30 seconds, so idling 31 seconds runs one refresh.
        assertEquals(30_000L, manager.scheduler.retryDelay);
        main().idleFor(Duration.ofSeconds(31));
        assertEquals(1, refreshes);

        retry.onFailure(new FirebaseNetworkException("offline"));
        // The next failure doubles the delay to 60 seconds, and a fresh token resets it to -1.
        assertEquals(60_000L, manager.scheduler.retryDelay);
        tokenOfOneHour();
        assertEquals(-1L, manager.scheduler.retryDelay);
    }
}
