/*
 * Read-only accessors for a message made of a namespace string with a presence flag and an indexed
 * list of KeyValue entries, meant to be shared by that message and its builder.
 */
package app.kv;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NamespaceKeyValuesOrBuilder extends MessageLiteOrBuilder {

    /**
     * @return The namespace.
     */
    public abstract String getNamespace();

    /**
     * @return The bytes for namespace.
     */
    public abstract ByteString getNamespaceBytes();

    public abstract List<KeyValue> getKeyValueList();

    public abstract KeyValue getKeyValue(int index);

    public abstract int getKeyValueCount();

    public abstract boolean hasNamespace();
}
