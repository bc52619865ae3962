/*
 * Serializes and parses, in the protobuf nano wire format, the card configs published to an
 * entrance. The outer message carries the configs as repeated field 1 and a status int as field 2.
 * Each CardConfigInfoProto carries its kept fields under the service's field numbers, which have
 * gaps between them. writeTo and computeSerializedSize visit fields in the same order with the
 * same default checks, so the precomputed size matches the written bytes. mergeFrom loops over
 * tags, overwriting scalars and appending configs to list, until the input ends.
 */
package garsatia.content.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The card configurations that the card service publishes to an entrance, as the card service's
 * card_config_info_service.proto numbers them: 1 list (repeated CardConfigInfoProto), 2
 * cardConfigResultStatus. Of each config only the fields that the card SDK reads are kept; the
 * others are skipped.
 */
public final class CardConfigInfoListProto extends MessageNano {

    public static final class CardConfigInfoProto extends MessageNano {
        /**
         * Zero-length array shared by every empty list. It is volatile so that the double-checked
         * creation in emptyArray publishes a fully built array to other threads.
         */
        private static volatile CardConfigInfoProto[] empty;

        public int type;

        public String name = "";

        public String desc = "";

        public String preview = "";

        public int size;

        public String packageName = "";

        public String componentName = "";

        public int category;

        public String settingUrl = "";

        public String serviceId = "";

        public String instantCardUrl = "";

        public boolean supportSuperChannel;

        public static CardConfigInfoProto[] emptyArray() {
            if (empty == null) {
                // The second check inside the lock makes sure that threads racing past the first
                // check still create only one array.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (empty == null) {
                        empty = new CardConfigInfoProto[0];
                    }
                }
            }
            return empty;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending field number, matching computeSerializedSize. Zero,
            // null, empty and false values are left out, so a reader sees the defaults for them.
            if (type != 0) {
                output.writeInt32(4, type);
            }
            if (name != null && !name.isEmpty()) {
                output.writeString(5, name);
            }
            if (desc != null && !desc.isEmpty()) {
                output.writeString(6, desc);
            }
            if (preview != null && !preview.isEmpty()) {
                output.writeString(7, preview);
            }
            if (size != 0) {
                output.writeInt32(8, size);
            }
            if (packageName != null && !packageName.isEmpty()) {
                output.writeString(10, packageName);
            }
            if (componentName != null && !componentName.isEmpty()) {
                output.writeString(11, componentName);
            }
            if (category != 0) {
                output.writeInt32(12, category);
            }
            if (settingUrl != null && !settingUrl.isEmpty()) {
                output.writeString(15, settingUrl);
            }
            if (serviceId != null && !serviceId.isEmpty()) {
                output.writeString(25, serviceId);
            }
            if (instantCardUrl != null && !instantCardUrl.isEmpty()) {
                // At field 62 and above the tag no longer fits in one byte. computeStringSize
                // counts that longer tag, so the two methods stay in step.
                output.writeString(62, instantCardUrl);
            }
            if (supportSuperChannel) {
                output.writeBool(63, true);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, type);
            }
            if (name != null && !name.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(5, name);
            }
            if (desc != null && !desc.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(6, desc);
            }
            if (preview != null && !preview.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(7, preview);
            }
            // The local variable size shadows the field here, so this.size refers to the config's
            // own size value. Dropping "this." would test and add the running total instead.
            if (this.size != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.size);
            }
            if (packageName != null && !packageName.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(10, packageName);
            }
            if (componentName != null && !componentName.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(11, componentName);
            }
            if (category != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, category);
            }
            if (settingUrl != null && !settingUrl.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(15, settingUrl);
            }
            if (serviceId != null && !serviceId.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(25, serviceId);
            }
            if (instantCardUrl != null && !instantCardUrl.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(62, instantCardUrl);
            }
            if (supportSuperChannel) {
                size += CodedOutputByteBufferNano.computeBoolSize(63, true);
            }
            return size;
        }

        @Override
        public CardConfigInfoProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags are the field number times 8 plus the wire type. For example, 32 is field 4
                // varint, 42 is field 5 string, 202 is field 25 string, 498 is field 62 string and
                // 504 is field 63 varint.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 32:
                        type = input.readInt32();
                        break;
                    case 42:
                        name = input.readString();
                        break;
                    case 50:
                        desc = input.readString();
                        break;
                    case 58:
                        preview = input.readString();
                        break;
                    case 64:
                        size = input.readInt32();
                        break;
                    case 82:
                        packageName = input.readString();
                        break;
                    case 90:
                        componentName = input.readString();
                        break;
                    case 96:
                        category = input.readInt32();
                        break;
                    case 122:
                        settingUrl = input.readString();
                        break;
                    case 202:
                        serviceId = input.readString();
                        break;
                    case 498:
                        instantCardUrl = input.readString();
                        break;
                    case 504:
                        supportSuperChannel = input.readBool();
                        break;
                    default:
                        // Any field not listed is skipped. An end-group tag ends parsing and
                        // returns the config as read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts as the shared empty array. mergeFrom swaps in a longer copy for each run of field-1
     * entries and never writes into the old array.
     */
    public CardConfigInfoProto[] list = CardConfigInfoProto.emptyArray();

    public int cardConfigResultStatus;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (list != null) {
            for (CardConfigInfoProto config : list) {
                // Null slots are skipped, so they are dropped from the output and do not cause an
                // error.
                if (config != null) {
                    output.writeMessage(1, config);
                }
            }
        }
        if (cardConfigResultStatus != 0) {
            output.writeInt32(2, cardConfigResultStatus);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (list != null) {
            for (CardConfigInfoProto config : list) {
                if (config != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, config);
                }
            }
        }
        if (cardConfigResultStatus != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, cardConfigResultStatus);
        }
        return size;
    }

    @Override
    public CardConfigInfoListProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // Counts how many tag-10 entries follow back to back, including this one,
                    // without consuming them. Example: with list empty and four entries in a row,
                    // the array has four slots. Slots 0 to 2 are each read and then followed by
                    // readTag, which steps over the next tag 10. Slot 3 is read alone, so the
                    // outer loop sees whatever tag follows.
                    int length = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = list == null ? 0 : list.length;
                    CardConfigInfoProto[] newArray = new CardConfigInfoProto[i + length];
                    // Configs already held are copied to the front, so a second run of field 1
                    // later in the input appends to the list rather than replacing it.
                    if (i != 0) {
                        System.arraycopy(list, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new CardConfigInfoProto();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new CardConfigInfoProto();
                    input.readMessage(newArray[i]);
                    list = newArray;
                    break;
                }
                case 16:
                    // If the status appears more than once, the last value read wins.
                    cardConfigResultStatus = input.readInt32();
                    break;
                default:
                    // Unknown fields are discarded. An end-group tag returns the list as read so
                    // far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
