/*
 * Serializes and parses one card UI data update in the protobuf nano wire format. writeTo and
 * computeSerializedSize visit the fields in the same order and skip the same default values, so
 * the size computed beforehand matches the bytes written. mergeFrom reads tags until the input
 * ends. It overwrites scalar fields and appends IdMap entries to idMaps. IdMap is the nested
 * message carried in field 9, pairing a string key with an int value. Each class creates one
 * shared empty array, which is the default value for its repeated field.
 */
package garsatia.app.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One UI data update of a card as the card service sends it to the card SDK: 1 cardId, 2 data,
 * 3 name, 4 version, 5 forceChangeCardUI, 6 layoutName, 7 extraMsg (as the card service's
 * UIDataProto numbers them), then 9 the layout's view ids by name (repeated IdMap: 1 key,
 * 2 value), 10 themeId, 11 value.
 */
public final class UIDataProto extends MessageNano {

    public static final class IdMap extends MessageNano {
        /**
         * Zero-length array shared by every empty idMaps. It is volatile so that the
         * double-checked creation in emptyArray publishes a fully built array to other threads.
         */
        private static volatile IdMap[] empty;

        public String key = "";

        public int value;

        public static IdMap[] emptyArray() {
            // The first check skips the lock in the common case. The second check, inside the
            // lock, makes sure two racing threads still create only one array.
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
            // A null or empty key is left off the wire, so a reader gets the empty-string default
            // back. This test must match the one in computeSerializedSize, or the precomputed size
            // will not equal the bytes written.
            if (key != null && !key.isEmpty()) {
                output.writeString(1, key);
            }
            if (value != 0) {
                output.writeInt32(2, value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (key != null && !key.isEmpty()) {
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
                // Each tag is the field number times 8 plus the wire type. For example, 10 is
                // field 1 length-delimited and 16 is field 2 varint. A tag of 0 means the input
                // has ended.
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
                        // Every other field is skipped. parseUnknownField answers false only for
                        // an end-group tag, and that tag closes this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    public int cardId;

    public byte[] data = WireFormatNano.EMPTY_BYTES;

    public String name = "";

    public int version;

    public boolean forceChangeCardUI;

    public String layoutName = "";

    public String extraMsg = "";

    /**
     * Starts as the shared empty array. mergeFrom swaps in a longer copy for each run of field-9
     * entries and never writes into the old array.
     */
    public IdMap[] idMaps = IdMap.emptyArray();

    public int themeId;

    public int value;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (cardId != 0) {
            output.writeInt32(1, cardId);
        }
        if (data != null && data.length != 0) {
            output.writeBytes(2, data);
        }
        if (name != null && !name.isEmpty()) {
            output.writeString(3, name);
        }
        if (version != 0) {
            output.writeInt32(4, version);
        }
        // Only true is written, because false is what a reader assumes when the field is absent.
        if (forceChangeCardUI) {
            output.writeBool(5, true);
        }
        if (layoutName != null && !layoutName.isEmpty()) {
            output.writeString(6, layoutName);
        }
        if (extraMsg != null && !extraMsg.isEmpty()) {
            output.writeString(7, extraMsg);
        }
        if (idMaps != null) {
            for (IdMap idMap : idMaps) {
                // Null slots are skipped, so they are dropped from the output and do not cause an
                // error.
                if (idMap != null) {
                    output.writeMessage(9, idMap);
                }
            }
        }
        if (themeId != 0) {
            output.writeInt32(10, themeId);
        }
        if (value != 0) {
            output.writeInt32(11, value);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (cardId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, cardId);
        }
        if (data != null && data.length != 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, data);
        }
        if (name != null && !name.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(3, name);
        }
        if (version != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, version);
        }
        if (forceChangeCardUI) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, true);
        }
        if (layoutName != null && !layoutName.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(6, layoutName);
        }
        if (extraMsg != null && !extraMsg.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(7, extraMsg);
        }
        if (idMaps != null) {
            for (IdMap idMap : idMaps) {
                if (idMap != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(9, idMap);
                }
            }
        }
        if (themeId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, themeId);
        }
        if (value != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, value);
        }
        return size;
    }

    @Override
    public UIDataProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    cardId = input.readInt32();
                    break;
                case 18:
                    data = input.readBytes();
                    break;
                case 26:
                    name = input.readString();
                    break;
                case 32:
                    version = input.readInt32();
                    break;
                case 40:
                    forceChangeCardUI = input.readBool();
                    break;
                case 50:
                    layoutName = input.readString();
                    break;
                case 58:
                    extraMsg = input.readString();
                    break;
                case 74: {
                    // Counts how many tag-74 entries follow back to back, including this one,
                    // without consuming them. Existing entries are then copied to the front, so a
                    // later run appends to idMaps rather than replacing it.
                    int length = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                    int i = idMaps == null ? 0 : idMaps.length;
                    IdMap[] newArray = new IdMap[i + length];
                    if (i != 0) {
                        System.arraycopy(idMaps, 0, newArray, 0, i);
                    }
                    // Example: with two maps already held and three entries in a row, the array
                    // has five slots. Slots 2 and 3 are each read and then followed by readTag,
                    // which steps over the next repeated tag 74. Slot 4 is read without readTag,
                    // so the outer loop reads whatever tag follows.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new IdMap();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new IdMap();
                    input.readMessage(newArray[i]);
                    idMaps = newArray;
                    break;
                }
                case 80:
                    themeId = input.readInt32();
                    break;
                case 88:
                    value = input.readInt32();
                    break;
                default:
                    // Skips any unknown field. An end-group tag ends parsing and returns this
                    // message as it stands.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
