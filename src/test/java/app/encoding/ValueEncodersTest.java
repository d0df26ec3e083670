/*
 * Checks that each encoder singleton passes its value unchanged to the encoder context, and that a
 * value of another type is refused with a cast error.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;

import com.google.firebase.encoders.ValueEncoderContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ValueEncodersTest {

    @Test
    public void eachEncoderHandsItsValueToTheContext() throws Exception {
        List<Object> added = new ArrayList<>();
        // A dynamic proxy serves as the context: every method records its first argument and
        // returns the proxy, so chained calls keep working.
        ValueEncoderContext context = (ValueEncoderContext) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ValueEncoderContext.class},
                (proxy, method, args) -> {
                    added.add(args[0]);
                    return proxy;
                });

        StringEncoder.INSTANCE.encode("text", context);
        BooleanEncoder.INSTANCE.encode(true, context);

        assertEquals(List.of("text", true), added);
    }

    @Test(expected = ClassCastException.class)
    public void aValueOfAnotherTypeIsRefused() throws Exception {
        BooleanEncoder.INSTANCE.encode("yes", null);
    }
}
