/*
 * Tests RetryHelper.retry with a call that logs each input and returns "r" plus that input: the
 * decider's output becomes the next input, null ends retrying, a limit below one allows a single
 * call, and an exception ends everything at once.
 */
package app.network2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RetryHelperTest {

    private final List<Integer> calls = new ArrayList<>();

    private final RetryCall<Integer, String, RuntimeException> call = input -> {
        calls.add(input);
        return "r" + input;
    };

    @Test
    public void retriesWithTheDecidersInputUntilTheLimit() {
        // With a limit of 3 and a decider that adds 1, the inputs 1, 2 and 3 are tried and the
        // last result, r3, is returned.
        String result = RetryHelper.retry(3, 1, call, (input, r) -> input + 1);
        assertEquals("r3", result);
        assertEquals(List.of(1, 2, 3), calls);
    }

    @Test
    public void stopsWhenTheDeciderReturnsNull() {
        String result = RetryHelper.retry(5, 7, call, (input, r) -> null);
        assertEquals("r7", result);
        assertEquals(List.of(7), calls);
    }

    @Test
    public void callsOnceWithoutTheDeciderBelowOne() {
        String result = RetryHelper.retry(0, 4, call, null);
        assertEquals("r4", result);
        assertEquals(List.of(4), calls);
    }

    @Test(expected = IllegalStateException.class)
    public void aThrownExceptionLeavesAtOnce() {
        RetryHelper.retry(3, 1, (Integer input) -> {
            calls.add(input);
            throw new IllegalStateException();
        }, (input, r) -> input + 1);
    }
}
