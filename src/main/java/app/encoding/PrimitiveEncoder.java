/*
 * Forwards a Boolean or a String to ValueEncoderContext.add without change. The overload is chosen
 * by the argument's static type, and the private constructor keeps the class from being
 * instantiated.
 */
package app.encoding;

import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/**
 * Hands a primitive value to the encoder context.
 */
final class PrimitiveEncoder {
    private PrimitiveEncoder() {
    }

    static void encode(Boolean value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }

    static void encode(String value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }
}
