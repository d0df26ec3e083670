/*
 * Defines a protobuf-lite message with an optional string key (field 1) and an optional bytes
 * value (field 2), tracking whether each was set in two bits of bitField. Setters set a bit and
 * clear methods unset it and restore the default, and writeTo and getSerializedSize emit only
 * fields whose bit is set, followed by any unknown fields. The static parseFrom helpers hand
 * DEFAULT_INSTANCE to GeneratedMessageLite, which calls back into dynamicMethod to create
 * instances and read tags. Builder wraps an instance and copies it before each change, then
 * delegates to the message's own setters and getters.
 */
package app.kv;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class KeyValue extends GeneratedMessageLite<KeyValue, KeyValue.Builder>
        implements KeyValueOrBuilder {
    /**
     * Both fields start non-null but their bits are clear, so hasKey and hasValue return false
     * while getKey returns "" and getValue returns empty bytes.
     */
    public KeyValue() {
        key_ = "";
        value_ = ByteString.EMPTY;
    }

    @Override
    public boolean hasKey() {
        // Presence is independent of content: setKey("") still sets this bit, so an empty key is
        // serialized, while clearKey removes it.
        return (bitField & 0x00000001) == 0x00000001;
    }

    public String key_;

    @Override
    public boolean hasValue() {
        return (bitField & 0x00000002) == 0x00000002;
    }

    public ByteString value_;

    @Override
    public ByteString getKeyBytes() {
        // Re-encodes key_ on every call, so each call returns a new ByteString; a one-character
        // key like "é" yields two bytes.
        return ByteString.copyFromUtf8(key_);
    }

    @Override
    public ByteString getValue() {
        return value_;
    }

    public static Builder newBuilder(KeyValue instance) {
        // Starting from the default builder and merging copies only the fields set on instance;
        // unset fields keep their defaults.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(instance);
    }

    @Override
    public String getKey() {
        return key_;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order, and only when their presence bit is set, so a
        // cleared key is omitted entirely.
        if ((bitField & 0x00000001) == 0x00000001) {
            output.writeString(1, getKey());
        }
        if ((bitField & 0x00000002) == 0x00000002) {
            output.writeBytes(2, value_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. For a key "ab" with no value,
        // computeStringSize(1, "ab") is one tag byte plus one length byte plus two bytes, giving
        // 4.
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((bitField & 0x00000001) == 0x00000001) {
            size += CodedOutputStream.computeStringSize(1, getKey());
        }
        if ((bitField & 0x00000002) == 0x00000002) {
            size += CodedOutputStream.computeBytesSize(2, value_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method,
            Object arg0,
            Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new KeyValue();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                KeyValue other = (KeyValue) arg1;
                // The visitor chooses each field's result from both presence flags; with the merge
                // visitor the bits are ORed, so a field present in other becomes present here.
                key_ = visitor.visitString(hasKey(), key_, other.hasKey(), other.key_);
                value_ = visitor.visitByteString(hasValue(), value_, other.hasValue(), other.value_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField |= other.bitField;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 10 is field 1 (key), tag 18 is field 2 (value), both length-delimited.
                        int tag = input.readTag();
                        // The default branch is listed first, but Java matches cases by value, so
                        // tags 10 and 18 still reach their own branches.
                        switch (tag) {
                            // A zero tag means the end of the input has been reached.
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Fields with other numbers are kept as unknown fields, which
                                // writeTo re-emits; a false return ends parsing.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                String s = input.readString();
                                bitField |= 0x00000001;
                                key_ = s;
                                break;
                            }
                            case 18: {
                                bitField |= 0x00000002;
                                value_ = input.readBytes();
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors are
                        // wrapped, carrying the partly filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(
                                e.getMessage()).setUnfinishedMessage(this));
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER creates the parser at most once,
                // even when several threads call at the same time.
                if (PARSER == null) {
                    synchronized (KeyValue.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<KeyValue>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Reached for any MethodToInvoke value that the switch has no case for.
        throw new UnsupportedOperationException();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static KeyValue parseFrom(
            CodedInputStream input)
            throws IOException {
        // Each parseFrom variant uses DEFAULT_INSTANCE as the prototype, and malformed data
        // surfaces as InvalidProtocolBufferException.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyValue parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyValue parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Declared before the static block, so it exists before makeImmutable runs; every builder and
     * parser starts from it.
     */
    public static final KeyValue DEFAULT_INSTANCE = new KeyValue();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * A wire tag is (field number << 3) | 2 for length-delimited data, so field 1 gives tag 10 and
     * field 2 gives tag 18, matching the stream parser.
     */
    public static final int KEY_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    /**
     * Bit 0x1 marks the key as set and bit 0x2 marks the value as set.
     */
    public int bitField;

    public static KeyValue parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static KeyValue parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static KeyValue parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static KeyValue parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyValue parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyValue parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow one another in one stream.
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyValue parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<KeyValue> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final void setValue(ByteString value) {
        // Null is rejected; to unset the field, call clearValue instead.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000002;
        value_ = value;
    }

    public final void setKeyBytes(ByteString key) {
        if (key == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000001;
        // The bytes are decoded once into key_, so getKeyBytes later returns a re-encoding of that
        // string rather than these same bytes.
        key_ = key.toStringUtf8();
    }

    public final void setKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000001;
        key_ = key;
    }

    public final void clearValue() {
        bitField &= ~0x00000002;
        // The value is reset to the default's empty bytes, so a later serialization omits field 2.
        value_ = getDefaultInstance().getValue();
    }

    public final void clearKey() {
        bitField &= ~0x00000001;
        key_ = getDefaultInstance().getKey();
    }

    /**
     * Filled lazily by the GET_PARSER branch of dynamicMethod.
     */
    public static volatile Parser<KeyValue> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<KeyValue, Builder> implements
            KeyValueOrBuilder {
        // Construct using app.kv.KeyValue.newBuilder()
        public Builder() {
            // Starts out sharing DEFAULT_INSTANCE; copyOnWrite replaces it with a private copy
            // before the first change, so the shared default is never altered.
            super(DEFAULT_INSTANCE);
        }

        public Builder setKey(String value) {
            // Each mutator copies first, so a message already returned by build() is not changed
            // by later builder calls.
            copyOnWrite();
            instance.setKey(value);
            return this;
        }

        public Builder clearKey() {
            copyOnWrite();
            instance.clearKey();
            return this;
        }

        public Builder setKeyBytes(ByteString value) {
            copyOnWrite();
            instance.setKeyBytes(value);
            return this;
        }

        public Builder setValue(ByteString value) {
            copyOnWrite();
            instance.setValue(value);
            return this;
        }

        public Builder clearValue() {
            copyOnWrite();
            instance.clearValue();
            return this;
        }

        @Override
        public ByteString getValue() {
            // Getters read the current instance directly and do not trigger a copy.
            return instance.getValue();
        }

        @Override
        public String getKey() {
            return instance.getKey();
        }

        @Override
        public ByteString getKeyBytes() {
            return instance.getKeyBytes();
        }

        @Override
        public boolean hasKey() {
            return instance.hasKey();
        }

        @Override
        public boolean hasValue() {
            return instance.hasValue();
        }
    }
}
