/*
 * Encodes and decodes a protocol buffer message in the nano runtime's style. Its only field is a
 * repeated list of Item submessages, each with 26 int, string and boolean fields.
 * computeSerializedSize must apply exactly the same per-field conditions as writeTo, since a
 * nested Item's length prefix comes from that size. Parsing reads tags in a loop and dispatches on
 * the combined tag value. It skips unknown fields through WireFormatNano and appends repeated
 * Items to whatever array is already present. reset restores defaults, several of them non-zero,
 * and clears the cached size.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Message2 extends MessageNano {

    /**
     * Not null after reset, which sets the shared empty array; both encoding methods also tolerate
     * null and skip null elements.
     */
    public Item[] items;

    public Message2() {
        reset();
    }

    /**
     * Field numbers run 1 to 25, plus 63 for enabled; each tag matched in mergeFrom is the field
     * number times 8 plus the wire type.
     */
    public static final class Item extends MessageNano {
        public int type;
        public String name;
        public String label;
        public int level;
        public String path;
        public String url;
        public String host;
        public int mode;
        public int flags;
        public String note;
        public String alias;
        public int count;
        public boolean visible;
        public int scale;
        public String extra;
        public int width;
        public int height;
        public int depth;
        public String tag;
        public String description;
        public int version;
        public int weight;
        public int order;
        public String hint;
        public String key;
        public boolean enabled;

        public Item() {
            reset();
        }

        /**
         * Volatile plus the double check in emptyArray lets the zero-length array be created once
         * under the nano library's lazy-init lock without threads racing.
         */
        private static volatile Item[] EMPTY;

        public static Item[] emptyArray() {
            if (EMPTY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY == null) {
                        EMPTY = new Item[0];
                    }
                }
            }
            return EMPTY;
        }

        @Override
        protected int computeSerializedSize() {
            int computedSize = super.computeSerializedSize();
            // Fields 1 to 8, 10 to 15 and 25 are counted even at their defaults, while the rest
            // are skipped at default values; each condition must match writeTo, or the size used
            // as this Item's length prefix will disagree with the bytes written.
            computedSize += CodedOutputByteBufferNano.computeInt32Size(1, type);
            computedSize += CodedOutputByteBufferNano.computeStringSize(2, name);
            computedSize += CodedOutputByteBufferNano.computeStringSize(3, label);
            computedSize += CodedOutputByteBufferNano.computeInt32Size(4, level);
            computedSize += CodedOutputByteBufferNano.computeStringSize(5, path);
            computedSize += CodedOutputByteBufferNano.computeStringSize(6, url);
            computedSize += CodedOutputByteBufferNano.computeStringSize(7, host);
            computedSize += CodedOutputByteBufferNano.computeInt32Size(8, mode);
            if (flags != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(9, flags);
            }
            computedSize += CodedOutputByteBufferNano.computeStringSize(10, note);
            computedSize += CodedOutputByteBufferNano.computeStringSize(11, alias);
            computedSize += CodedOutputByteBufferNano.computeInt32Size(12, count);
            computedSize += CodedOutputByteBufferNano.computeBoolSize(13, visible);
            computedSize += CodedOutputByteBufferNano.computeInt32Size(14, scale);
            computedSize += CodedOutputByteBufferNano.computeStringSize(15, extra);
            if (width != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(16, width);
            }
            if (height != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(17, height);
            }
            if (depth != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(18, depth);
            }
            // Calling equals on the field needs it non-null; reset sets an empty string, and
            // assigning null before encoding would throw NullPointerException.
            if (!tag.equals("")) {
                computedSize += CodedOutputByteBufferNano.computeStringSize(19, tag);
            }
            if (!description.equals("")) {
                computedSize += CodedOutputByteBufferNano.computeStringSize(20, description);
            }
            if (version != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(21, version);
            }
            if (weight != 0) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(22, weight);
            }
            // order defaults to -1 rather than 0, so 0 is sent and -1 is omitted.
            if (order != -1) {
                computedSize += CodedOutputByteBufferNano.computeInt32Size(23, order);
            }
            if (!hint.equals("")) {
                computedSize += CodedOutputByteBufferNano.computeStringSize(24, hint);
            }
            computedSize += CodedOutputByteBufferNano.computeStringSize(25, key);
            // enabled is sent only when true, under field number 63.
            if (enabled) {
                computedSize += CodedOutputByteBufferNano.computeBoolSize(63, enabled);
            }
            return computedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, type);
            output.writeString(2, name);
            output.writeString(3, label);
            output.writeInt32(4, level);
            output.writeString(5, path);
            output.writeString(6, url);
            output.writeString(7, host);
            output.writeInt32(8, mode);
            if (flags != 0) {
                output.writeInt32(9, flags);
            }
            output.writeString(10, note);
            output.writeString(11, alias);
            output.writeInt32(12, count);
            output.writeBool(13, visible);
            output.writeInt32(14, scale);
            output.writeString(15, extra);
            if (width != 0) {
                output.writeInt32(16, width);
            }
            if (height != 0) {
                output.writeInt32(17, height);
            }
            if (depth != 0) {
                output.writeInt32(18, depth);
            }
            if (!tag.equals("")) {
                output.writeString(19, tag);
            }
            if (!description.equals("")) {
                output.writeString(20, description);
            }
            if (version != 0) {
                output.writeInt32(21, version);
            }
            if (weight != 0) {
                output.writeInt32(22, weight);
            }
            if (order != -1) {
                output.writeInt32(23, order);
            }
            if (!hint.equals("")) {
                output.writeString(24, hint);
            }
            output.writeString(25, key);
            if (enabled) {
                output.writeBool(63, enabled);
            }
            super.writeTo(output);
        }

        public Item reset() {
            type = 0;
            name = "";
            label = "";
            level = 0;
            path = "";
            url = "";
            host = "";
            // mode and scale default to 1 and order to -1, so a fresh Item is not all zeros; these
            // are the values a field keeps when it is absent from parsed input.
            mode = 1;
            flags = 0;
            note = "";
            alias = "";
            count = 0;
            visible = false;
            scale = 1;
            extra = "";
            width = 0;
            height = 0;
            depth = 0;
            tag = "";
            description = "";
            version = 0;
            weight = 0;
            order = -1;
            hint = "";
            key = "";
            enabled = false;
            // Marks the cached serialized size as stale so the next size request recomputes it.
            cachedSize = -1;
            return this;
        }

        @Override
        public Item mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // This local named tag shadows the tag field, which is why the string field is
                // assigned through this.tag below.
                int tag = input.readTag();
                switch (tag) {
                    // readTag gives 0 at the end of the input, which ends this Item.
                    case 0:
                        return this;
                    case 8:
                        this.type = input.readInt32();
                        break;
                    // Field 2 as a length-delimited string (wire type 2) gives 2 times 8 plus 2,
                    // which is 18.
                    case 18:
                        this.name = input.readString();
                        break;
                    case 26:
                        this.label = input.readString();
                        break;
                    case 32:
                        this.level = input.readInt32();
                        break;
                    case 42:
                        this.path = input.readString();
                        break;
                    case 50:
                        this.url = input.readString();
                        break;
                    case 58:
                        this.host = input.readString();
                        break;
                    // Only values 1 through 5 are accepted; any other number is read and dropped,
                    // leaving mode at its prior value, 1 on a fresh Item.
                    case 64: {
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.mode = value;
                                break;
                        }
                        break;
                    }
                    case 72:
                        this.flags = input.readInt32();
                        break;
                    case 82:
                        this.note = input.readString();
                        break;
                    case 90:
                        this.alias = input.readString();
                        break;
                    case 96:
                        this.count = input.readInt32();
                        break;
                    case 104:
                        this.visible = input.readBool();
                        break;
                    // Same filtering for scale: values outside 1 to 3 are discarded.
                    case 112: {
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                                this.scale = value;
                                break;
                        }
                        break;
                    }
                    case 122:
                        this.extra = input.readString();
                        break;
                    case 128:
                        this.width = input.readInt32();
                        break;
                    case 136:
                        this.height = input.readInt32();
                        break;
                    case 144:
                        this.depth = input.readInt32();
                        break;
                    case 154:
                        this.tag = input.readString();
                        break;
                    case 162:
                        this.description = input.readString();
                        break;
                    case 168:
                        this.version = input.readInt32();
                        break;
                    case 176:
                        this.weight = input.readInt32();
                        break;
                    case 184:
                        this.order = input.readInt32();
                        break;
                    case 194:
                        this.hint = input.readString();
                        break;
                    case 202:
                        this.key = input.readString();
                        break;
                    // Field 63 as a varint: 63 times 8 plus 0 is 504.
                    case 504:
                        this.enabled = input.readBool();
                        break;
                    default: {
                        // Skips a field with an unrecognized tag; a false return stops parsing
                        // this Item.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        int computedSize = super.computeSerializedSize();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                if (element != null) {
                    computedSize += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        return computedSize;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                if (element != null) {
                    // writeMessage takes the length prefix from the element's cached size, so this
                    // loop and computeSerializedSize must skip the same null entries.
                    output.writeMessage(1, element);
                }
            }
        }
        super.writeTo(output);
    }

    public Message2 reset() {
        // Uses the shared empty array instead of null, so an unparsed message writes nothing for
        // this field and callers can read its length without a null check.
        items = Item.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public Message2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // A zero tag marks the end of input.
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Field 1, length-delimited: 1 times 8 plus 2 is 10.
                case 10: {
                    // Counts how many tag-10 entries follow back to back, so the array grows once
                    // per run instead of once per item.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    // New items are appended after any already present, so merging twice
                    // accumulates entries rather than replacing them.
                    int i = items == null ? 0 : items.length;
                    Item[] newArray = new Item[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(items, 0, newArray, 0, i);
                    }
                    // Every item but the last is followed by a readTag that consumes the next
                    // tag-10 header; the last is read without it because the outer loop reads the
                    // following tag. With 2 existing items and a run of 3, slots 2 and 3 each read
                    // plus a tag, and slot 4 reads alone.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new Item();
                    input.readMessage(newArray[i]);
                    items = newArray;
                    break;
                }
                default: {
                    // Skips an unknown field; a false return ends parsing here.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }
}
