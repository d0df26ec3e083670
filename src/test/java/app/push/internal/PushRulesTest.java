/*
 * Checks, without a broker, two rules the push code rests on: the reconnect delay doubles and then
 * starts over, and BoundedSet keeps only its newest entries while refusing duplicates.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the push jobs rest on: reconnect delays and the bounded set that finds duplicates. */
public class PushRulesTest extends PushTestBase {

    @Test
    public void reconnectDelaysDoubleUpToTwoMinutesThenStartOver() {
        PushServiceManager sm = manager();
        List<Long> delays = new ArrayList<>();
        // Eight calls trace 4000 doubling to 64000; the next doubling, 128000, is capped at
        // 120000, and the call after that starts over at 4000.
        for (int i = 0; i < 8; i++) {
            sm.scheduleReconnect();
            delays.add(sm.reconnectDelay);
        }
        assertEquals(Arrays.asList(4000L, 8000L, 16000L, 32000L, 64000L, 120000L, 4000L, 8000L), delays);
    }

    @Test
    public void boundedSetKeepsTheNewestAndRefusesDuplicates() {
        // Capacity 3: adding d evicts the oldest entry a, after which a counts as new again and
        // add returns true.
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
