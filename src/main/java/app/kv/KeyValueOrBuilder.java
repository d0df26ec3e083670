/*
 * Read accessors for a string key and a byte-string value. Each has-method tells whether its field
 * is set, and getKeyBytes gives the key as bytes.
 */
package app.kv;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view of a KeyValue message or its builder.
 */
public interface KeyValueOrBuilder extends MessageLiteOrBuilder {
    boolean hasKey();

    String getKey();

    ByteString getKeyBytes();

    boolean hasValue();

    ByteString getValue();
}
