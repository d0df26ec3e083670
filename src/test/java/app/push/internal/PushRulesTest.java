package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adpdigital.push.AdpPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the push jobs rest on: reconnect delays and the bounded set that finds duplicates. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @After
    public void forgetManager() {
        PushServiceManager.instance = null;
    }

    @Test
    public void reconnectDelaysDoubleUpToTwoMinutesThenStartOver() {
        AdpPushClient.init(RuntimeEnvironment.getApplication(), Activity.class, "app", "key", "user", "pass");
        PushServiceManager sm = PushServiceManager.getInstance(RuntimeEnvironment.getApplication());
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            sm.scheduleReconnect();
            delays.add(sm.reconnectDelay);
        }
        assertEquals(Arrays.asList(4000L, 8000L, 16000L, 32000L, 64000L, 120000L, 4000L, 8000L), delays);
    }

    @Test
    public void boundedSetKeepsTheNewestAndRefusesDuplicates() {
        BoundedSet<String> set = new BoundedSet<>(3);
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        set.add("b");
        set.add("c");
        set.add("d");
        assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<>(set));
        assertFalse(set.contains("a"));
        assertTrue(set.add("a"));
    }
}
