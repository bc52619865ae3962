/*
 * Encodes and decodes a card action with the nano protobuf runtime: writeTo emits each field that
 * differs from its default, computeSerializedSize counts exactly those bytes, and mergeFrom reads
 * tag by tag until input ends. CardParam pairs use the same scheme as length-delimited entries of
 * field 5. A zero int or empty string is never written, so a reader keeps its default and can't
 * tell it from an absent field.
 */
package card.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A card action on the wire: 1 id (the action type), 2 index, 3 count, 4 type, 5 the action's
 * parameters (repeated CardParam: 1 key, 2 value), as the card service's CardActionProto reads
 * them (2 cardId, 3 cardType, 4 hostId: `toCardRequest` puts the card type in count).
 */
public final class CardRequest extends MessageNano {

    public static final class CardParam extends MessageNano {
        /**
         * One zero-length array, made once under the runtime's lock, is the default of every
         * params field; volatile, so a thread that sees it set sees it built.
         */
        private static volatile CardParam[] empty;

        public String key = "";

        public String value = "";

        public static CardParam[] emptyArray() {
            if (empty == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (empty == null) {
                        empty = new CardParam[0];
                    }
                }
            }
            return empty;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!key.isEmpty()) {
                output.writeString(1, key);
            }
            if (!value.isEmpty()) {
                output.writeString(2, value);
            }
            super.writeTo(output);
        }

        /**
         * Must skip exactly what writeTo skips, as the runtime sizes its output buffer from this
         * count; key "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, key);
            }
            if (!value.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public CardParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag gives 0 at the end of input; 10 is field 1 and 18 field 2, each tag
                // being the field number times 8 plus wire type 2 for length-delimited data.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        key = input.readString();
                        break;
                    case 18:
                        value = input.readString();
                        break;
                    default:
                        // An unknown field is skipped and reading goes on; a false result, from a
                        // tag that ends a group, stops with what was read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    public int id;

    public int index;

    public int type;

    public int count;

    public CardParam[] params = CardParam.emptyArray();

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // id 5 costs 2 bytes, tag byte 8 and varint 5.
        if (id != 0) {
            output.writeInt32(1, id);
        }
        if (index != 0) {
            output.writeInt32(2, index);
        }
        // Field 4 goes out before field 3; readers match fields by tag, so the decoded message is
        // the same.
        if (type != 0) {
            output.writeInt32(4, type);
        }
        if (count != 0) {
            output.writeInt32(3, count);
        }
        for (CardParam param : params) {
            if (param != null) {
                output.writeMessage(5, param);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (id != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, id);
        }
        if (index != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, index);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, type);
        }
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, count);
        }
        for (CardParam param : params) {
            if (param != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, param);
            }
        }
        return size;
    }

    @Override
    public CardRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // 8, 16, 24 and 32 are varint fields 1 to 4; 42 is field 5, a length-delimited
            // CardParam.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    id = input.readInt32();
                    break;
                case 16:
                    index = input.readInt32();
                    break;
                case 32:
                    type = input.readInt32();
                    break;
                case 24:
                    count = input.readInt32();
                    break;
                case 42: {
                    // Counts the run of field-5 entries starting at this one without moving the
                    // read position; with 1 param held and 3 in a row on the wire, slots 1 to 3 of
                    // a 4-slot array are read.
                    int n = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    CardParam[] merged = new CardParam[params.length + n];
                    System.arraycopy(params, 0, merged, 0, params.length);
                    for (int i = params.length; i < merged.length; i++) {
                        merged[i] = new CardParam();
                        input.readMessage(merged[i]);
                        // Reads the tag that separates entries; after the last one the outer loop
                        // reads the next tag itself.
                        if (i < merged.length - 1) {
                            input.readTag();
                        }
                    }
                    // Entries held before stay in front, so a merge appends rather than replaces.
                    params = merged;
                    break;
                }
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
