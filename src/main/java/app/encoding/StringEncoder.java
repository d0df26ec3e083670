package app.encoding;

import IXK.XTU_2;
import IXK.YCE_2;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/**
 * Stateless; the single INSTANCE is shared. A value that is not String throws ClassCastException.
 */
public final class StringEncoder implements YCE_2 {
    public static final StringEncoder INSTANCE = new StringEncoder();

    public static YCE_2 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void encode(Object value, Object context) throws EncodingException, IOException {
        PrimitiveEncoder.encode((String) value, (XTU_2) context);
    }
}
