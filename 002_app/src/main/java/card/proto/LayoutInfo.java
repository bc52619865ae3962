/*
 * Encodes and decodes one card UI update with the nano protobuf runtime in the same scheme as
 * CardRequest: writeTo emits each field not at its default, computeSerializedSize counts the same
 * bytes, and mergeFrom reads tag by tag until input ends. View ids travel as IdMap entries of
 * field 9. Fields go out in the order 2, 9, 3, 4, 5, 7, 8, 6, which readers accept as they match
 * by tag.
 */
package card.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One UI data update of a card on the wire, numbered as the card service's UIDataProto that it
 * reads: 2 data (bytes), 3 title (name), 4 timestamp (version), 6 layout name, 7 extra (extraMsg),
 * 9 the layout's view ids by name (repeated IdMap: 1 key, 2 value). 5 flags and 8 visible have no
 * counterpart there: UIDataProto's 5 is the bool forceChangeCardUI (read here as flags 1), and it
 * has no 8.
 */
public final class LayoutInfo extends MessageNano {

    public static final class IdMap extends MessageNano {
        /**
         * Shared zero-length default of every idMaps field, made once under the runtime's lock;
         * volatile, so a thread that sees it set sees it built.
         */
        private static volatile IdMap[] empty;

        public String key = "";

        public int value;

        public static IdMap[] emptyArray() {
            if (empty == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (empty == null) {
                        empty = new IdMap[0];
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
            if (value != 0) {
                output.writeInt32(2, value);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo's conditions, as the runtime sizes its output buffer from this count:
         * key "title" with value 7 costs 1 tag, 1 length and 5 data bytes, plus 2 for the value, 9
         * in all.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, key);
            }
            if (value != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, value);
            }
            return size;
        }

        @Override
        public IdMap mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 10 is field 1 as a length-delimited string, 16 field 2 as a varint; 0 means the
                // input ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        key = input.readString();
                        break;
                    case 16:
                        value = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Defaults to the runtime's shared empty array, so an update without data has length 0 rather
     * than null.
     */
    public byte[] data = WireFormatNano.EMPTY_BYTES;

    public IdMap[] idMaps = IdMap.emptyArray();

    public String title = "";

    public long timestamp;

    public int flags;

    public String extra = "";

    public boolean visible;

    public String layoutName = "";

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (data.length > 0) {
            output.writeBytes(2, data);
        }
        for (IdMap idMap : idMaps) {
            if (idMap != null) {
                output.writeMessage(9, idMap);
            }
        }
        if (!title.isEmpty()) {
            output.writeString(3, title);
        }
        // A varint holds 7 bits per byte: a timestamp of 1,000,000 needs 3 bytes plus the tag,
        // while a negative one always takes 10.
        if (timestamp != 0L) {
            output.writeInt64(4, timestamp);
        }
        if (flags != 0) {
            output.writeInt32(5, flags);
        }
        if (!extra.isEmpty()) {
            output.writeString(7, extra);
        }
        // Only true is written; false is what a reader keeps when field 8 is absent.
        if (visible) {
            output.writeBool(8, true);
        }
        if (!layoutName.isEmpty()) {
            output.writeString(6, layoutName);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (data.length > 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, data);
        }
        for (IdMap idMap : idMaps) {
            if (idMap != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, idMap);
            }
        }
        if (!title.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(3, title);
        }
        if (timestamp != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, timestamp);
        }
        if (flags != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, flags);
        }
        if (!extra.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(7, extra);
        }
        if (visible) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, true);
        }
        if (!layoutName.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(6, layoutName);
        }
        return size;
    }

    @Override
    public LayoutInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags are field number times 8 plus wire type: 18, 26, 50, 58 and 74 are
            // length-delimited fields 2, 3, 6, 7 and 9; 32, 40 and 64 are varint fields 4, 5 and
            // 8.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 18:
                    data = input.readBytes();
                    break;
                case 74: {
                    // Counts the run of field-9 entries starting at this one without moving the
                    // read position; with 2 held and 3 in a row, slots 2 to 4 of 5 are filled.
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                    IdMap[] merged = new IdMap[idMaps.length + count];
                    System.arraycopy(idMaps, 0, merged, 0, idMaps.length);
                    for (int i = idMaps.length; i < merged.length; i++) {
                        merged[i] = new IdMap();
                        input.readMessage(merged[i]);
                        // Reads the tag between entries; after the last one the outer loop reads
                        // the next tag.
                        if (i < merged.length - 1) {
                            input.readTag();
                        }
                    }
                    // Entries held before stay in front, so a merge appends.
                    idMaps = merged;
                    break;
                }
                case 26:
                    title = input.readString();
                    break;
                case 32:
                    timestamp = input.readInt64();
                    break;
                case 40:
                    flags = input.readInt32();
                    break;
                case 58:
                    extra = input.readString();
                    break;
                case 64:
                    // readBool takes any nonzero varint as true.
                    visible = input.readBool();
                    break;
                case 50:
                    layoutName = input.readString();
                    break;
                default:
                    // An unknown field is skipped; a false result, from a tag that ends a group,
                    // stops reading with the fields already set.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
