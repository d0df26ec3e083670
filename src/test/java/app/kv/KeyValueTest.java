/*
 * Round-trip tests for the KeyValue protobuf message: build it, serialize it to bytes, parse it
 * back, and check both the field values and field presence.
 */
package app.kv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class KeyValueTest {

    @Test
    public void buildsSerialisesAndParsesBack() throws Exception {
        KeyValue kv = KeyValue.newBuilder().setKey("greeting").setValue(ByteString.copyFromUtf8("salaam")).build();

        KeyValue parsed = KeyValue.parseFrom(kv.toByteArray());

        assertTrue(parsed.hasKey());
        assertEquals("greeting", parsed.getKey());
        assertEquals("salaam", parsed.getValue().toStringUtf8());
    }

    @Test
    public void anUnsetFieldIsAbsentAfterParsing() throws Exception {
        // Only the key is set, so the value field is not written; after parsing, hasValue is false
        // and getValue returns the empty default rather than null.
        KeyValue parsed = KeyValue.parseFrom(KeyValue.newBuilder().setKey("k").build().toByteArray());

        assertTrue(parsed.hasKey());
        assertFalse(parsed.hasValue());
        assertEquals(ByteString.EMPTY, parsed.getValue());
    }
}
