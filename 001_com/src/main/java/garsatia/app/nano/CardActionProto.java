/*
 * A protobuf nano message: writeTo emits fields 1 to 5 in order, and computeSerializedSize adds up
 * the same fields under the same conditions. The two have to agree because nano uses the computed
 * size for buffer sizes and length prefixes. Zero ints, null or empty strings and null param
 * entries are not written at all, so a reader sees them as defaults. mergeFrom reads tags until it
 * meets 0 or an unknown field it can't skip, overwriting scalars and appending param entries to
 * those already held.
 */
package garsatia.app.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A card action that the card SDK sends to the card service: 1 action, 2 cardId, 3 cardType,
 * 4 hostId, 5 the action's parameters (repeated ParamEntry: 1 key, 2 value), as the card service's
 * CardActionProto reads them.
 */
public final class CardActionProto extends MessageNano {

    public static final class ParamEntry extends MessageNano {
        /**
         * One shared zero-length array, created once by double-checked locking on the library's
         * lazy-init lock; volatile lets other threads see it once it is set.
         */
        private static volatile ParamEntry[] empty;

        public String key = "";

        public String value = "";

        public static ParamEntry[] emptyArray() {
            if (empty == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (empty == null) {
                        empty = new ParamEntry[0];
                    }
                }
            }
            return empty;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (key != null && !key.isEmpty()) {
                output.writeString(1, key);
            }
            if (value != null && !value.isEmpty()) {
                output.writeString(2, value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (key != null && !key.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, key);
            }
            if (value != null && !value.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public ParamEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A tag is the field number << 3 | wire type, so 10 is field 1 with wire type
                    // 2 (length-delimited), and 18 is field 2 in the same way.
                    case 10:
                        key = input.readString();
                        break;
                    case 18:
                        value = input.readString();
                        break;
                    default:
                        // Unknown fields are skipped; a false return, such as for an end-group
                        // tag, ends the read.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    public int action;

    public int cardId;

    public int cardType;

    public int hostId;

    /**
     * Starts as the shared empty array rather than null, so a fresh message writes no params.
     */
    public ParamEntry[] param = ParamEntry.emptyArray();

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (action != 0) {
            output.writeInt32(1, action);
        }
        if (cardId != 0) {
            output.writeInt32(2, cardId);
        }
        if (cardType != 0) {
            output.writeInt32(3, cardType);
        }
        if (hostId != 0) {
            output.writeInt32(4, hostId);
        }
        if (param != null) {
            for (ParamEntry entry : param) {
                if (entry != null) {
                    output.writeMessage(5, entry);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (action != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, action);
        }
        if (cardId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, cardId);
        }
        if (cardType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, cardType);
        }
        if (hostId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, hostId);
        }
        if (param != null) {
            for (ParamEntry entry : param) {
                if (entry != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, entry);
                }
            }
        }
        return size;
    }

    @Override
    public CardActionProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // These fields use wire type 0 (varint): 8, 16, 24 and 32 are fields 1 to 4, e.g.
                // 4 << 3 = 32.
                case 8:
                    action = input.readInt32();
                    break;
                case 16:
                    cardId = input.readInt32();
                    break;
                case 24:
                    cardType = input.readInt32();
                    break;
                case 32:
                    hostId = input.readInt32();
                    break;
                // Field 5, length-delimited: 5 << 3 | 2 = 42.
                case 42: {
                    // Counts the run of consecutive 42 tags from here, so the array grows once per
                    // run. For example, holding 2 entries and meeting a run of 3 gives a 5-slot
                    // array with the old 2 copied first.
                    int length = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    int i = param == null ? 0 : param.length;
                    ParamEntry[] newArray = new ParamEntry[i + length];
                    if (i != 0) {
                        System.arraycopy(param, 0, newArray, 0, i);
                    }
                    // After each entry but the last, readTag consumes the next 42 of the run; the
                    // tag after the last entry is left for the outer loop to read.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ParamEntry();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new ParamEntry();
                    input.readMessage(newArray[i]);
                    // The field is replaced only after every entry has been read, so a read that
                    // throws midway leaves param as it was.
                    param = newArray;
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
