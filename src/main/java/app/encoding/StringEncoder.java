/*
 * Wraps a shared singleton around the untyped ValueEncoder interface, casting each value to String
 * and its context to ValueEncoderContext before handing both to PrimitiveEncoder.
 */
package app.encoding;

import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.ValueEncoder;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public final class StringEncoder implements ValueEncoder {
    public static final StringEncoder INSTANCE = new StringEncoder();

    public static ValueEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object value, Object context) throws EncodingException, IOException {
        // A value that is not a String fails here with ClassCastException.
        PrimitiveEncoder.encode((String) value, (ValueEncoderContext) context);
    }
}
