/*
 * Keeps one card's UI data as an immutable value and converts it to and from protobuf wire bytes
 * by hand, through CodedOutputStream and CodedInputStream. A message is assembled in the nested
 * Builder and frozen by build(). The Builder starts either from empty defaults or from a copy of
 * an existing message made by newBuilder(proto). toByteArray writes only the fields that differ
 * from their defaults, and parseFrom reads tags until the input runs out. So a message whose
 * fields are all at their defaults becomes an empty array, and an empty array parses back to all
 * defaults.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * The UI data of one card as a card's service sends it to the card service: 1 cardId, 2 data (text,
 * deflated and Base64 when compress is FLATER), 3 name, 4 version, 5 forceChangeCardUI, 6 layoutName,
 * 7 extraMsg, 8 compress.
 */
public final class UIDataClientProto {
    private final int cardId;
    private final String data;
    private final String name;
    private final int version;
    private final boolean forceChangeCardUI;
    private final String layoutName;
    private final String extraMsg;
    private final DataCompress compress;

    private UIDataClientProto(Builder b) {
        cardId = b.cardId;
        data = b.data;
        name = b.name;
        version = b.version;
        forceChangeCardUI = b.forceChangeCardUI;
        layoutName = b.layoutName;
        extraMsg = b.extraMsg;
        compress = b.compress;
    }

    public int getCardId() {
        return cardId;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean getForceChangeCardUI() {
        return forceChangeCardUI;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public DataCompress getCompress() {
        return compress;
    }

    /** How data is packed: NONE plain text, FLATER deflated and Base64 without padding. */
    public enum DataCompress {
        /**
         * forNumber maps 0 and 1 back to NONE and FLATER; any other number read from the wire
         * becomes UNRECOGNIZED instead of failing the parse.
         */
        NONE(0), FLATER(1), UNRECOGNIZED(-1);

        final int number;

        DataCompress(int number) {
            this.number = number;
        }

        static DataCompress forNumber(int number) {
            switch (number) {
                case 0: return NONE;
                case 1: return FLATER;
                default: return UNRECOGNIZED;
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies all eight fields, including compress, so a caller can change some of them and build a
     * new message; the strings are immutable, so sharing them is enough.
     */
    public static Builder newBuilder(UIDataClientProto proto) {
        Builder b = new Builder();
        b.cardId = proto.cardId;
        b.data = proto.data;
        b.name = proto.name;
        b.version = proto.version;
        b.forceChangeCardUI = proto.forceChangeCardUI;
        b.layoutName = proto.layoutName;
        b.extraMsg = proto.extraMsg;
        b.compress = proto.compress;
        return b;
    }

    public byte[] toByteArray() {
        try {
            ByteString.Output out = ByteString.newOutput();
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            // Each field is written only when it differs from its default (0, empty text, false,
            // NONE); parseFrom gives a missing field the same default, taken from the Builder.
            if (cardId != 0) cos.writeInt32(1, cardId);
            if (!data.isEmpty()) cos.writeString(2, data);
            // Field 8 goes out between fields 2 and 3; parseFrom switches on the field number, not
            // the position, so this order does not change what is read.
            if (compress != DataCompress.NONE) cos.writeEnum(8, compress.number);
            if (!name.isEmpty()) cos.writeString(3, name);
            if (version != 0) cos.writeInt32(4, version);
            if (forceChangeCardUI) cos.writeBool(5, true);
            if (!layoutName.isEmpty()) cos.writeString(6, layoutName);
            if (!extraMsg.isEmpty()) cos.writeString(7, extraMsg);
            // CodedOutputStream buffers its writes; without flush the tail of the message would
            // still sit in that buffer and the returned array would be short or empty.
            cos.flush();
            return out.toByteString().toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UIDataClientProto parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        Builder b = new Builder();
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        try {
            // readTag returns 0 once the input is used up, which ends the loop. A tag is the field
            // number shifted left by 3 with the wire type in the low 3 bits: data, field 2 with
            // wire type 2, arrives as tag 18, and 18 >>> 3 is 2; compress, field 8 with wire type
            // 0, arrives as 64, and 64 >>> 3 is 8.
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag >>> 3) {
                    case 1: b.cardId = in.readInt32(); break;
                    case 2: b.data = in.readString(); break;
                    case 8: b.compress = DataCompress.forNumber(in.readEnum()); break;
                    case 3: b.name = in.readString(); break;
                    case 4: b.version = in.readInt32(); break;
                    case 5: b.forceChangeCardUI = in.readBool(); break;
                    case 6: b.layoutName = in.readString(); break;
                    case 7: b.extraMsg = in.readString(); break;
                    // Fields with other numbers are skipped and not kept. skipField returns false
                    // on an end-group tag, and then the fields read so far are returned.
                    default: if (!in.skipField(tag)) return b.build(); break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
        return b.build();
    }

    public static final class Builder {
        private int cardId;
        private String data = "";
        private DataCompress compress = DataCompress.NONE;
        private String name = "";
        private int version;
        private boolean forceChangeCardUI;
        private String layoutName = "";
        private String extraMsg = "";

        public int getCardId() { return cardId; }
        public Builder setCardId(int v) { cardId = v; return this; }
        public String getData() { return data; }
        public Builder setData(String v) { data = v == null ? "" : v; return this; }
        public DataCompress getCompress() { return compress; }
        public Builder setCompress(DataCompress v) { compress = v; return this; }
        public String getName() { return name; }
        public Builder setName(String v) { name = v == null ? "" : v; return this; }
        public int getVersion() { return version; }
        public Builder setVersion(int v) { version = v; return this; }
        public boolean getForceChangeCardUI() { return forceChangeCardUI; }
        public Builder setForceChangeCardUI(boolean v) { forceChangeCardUI = v; return this; }
        public String getLayoutName() { return layoutName; }
        public Builder setLayoutName(String v) { layoutName = v == null ? "" : v; return this; }
        public String getExtraMsg() { return extraMsg; }
        public Builder setExtraMsg(String v) { extraMsg = v == null ? "" : v; return this; }

        public UIDataClientProto build() {
            return new UIDataClientProto(this);
        }
    }
}
