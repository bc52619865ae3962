/*
 * Holds a card action and encodes and decodes it in protobuf wire format by hand. Values are set
 * on the Builder, and build() freezes them into an immutable object. toByteArray and parseFrom use
 * the same field numbers, so parsing the bytes of an action gives back the same values. Each param
 * entry travels as its own small message inside field 5, one per entry.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A host's action on a card as the card service receives and sends it: 1 action (the action type),
 * 2 cardId, 3 cardType, 4 hostId, 5 param (map entries: 1 key, 2 value).
 */
public final class CardActionProto {
    private final int action;
    private final int cardId;
    private final int cardType;
    private final int hostId;
    private final Map<String, String> param;

    private CardActionProto(Builder b) {
        action = b.action;
        cardId = b.cardId;
        cardType = b.cardType;
        hostId = b.hostId;
        // The map is copied, so later Builder calls do not change an action that is already built.
        param = Collections.unmodifiableMap(new LinkedHashMap<>(b.param));
    }

    public int getAction() {
        return action;
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardType() {
        return cardType;
    }

    public int getHostId() {
        return hostId;
    }

    public Map<String, String> getParamMap() {
        return param;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        try {
            ByteString.Output out = ByteString.newOutput();
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            // Zero ints are left out, as protobuf does for defaults, and parseFrom leaves missing
            // fields at 0. For example, action 0 and cardId 7 encode only field 2 as the bytes
            // 0x10 0x07, since (2<<3)|0 is 16.
            if (action != 0) cos.writeInt32(1, action);
            if (cardId != 0) cos.writeInt32(2, cardId);
            if (cardType != 0) cos.writeInt32(3, cardType);
            if (hostId != 0) cos.writeInt32(4, hostId);
            for (Map.Entry<String, String> e : param.entrySet()) {
                // Each entry is encoded into its own buffer first, so its length is known when it
                // is written as a length-delimited field 5.
                ByteString.Output entryOut = ByteString.newOutput();
                CodedOutputStream entry = CodedOutputStream.newInstance(entryOut);
                entry.writeString(1, e.getKey());
                entry.writeString(2, e.getValue());
                entry.flush();
                cos.writeBytes(5, entryOut.toByteString());
            }
            cos.flush();
            return out.toByteString().toByteArray();
        } catch (IOException e) {
            // The IOException from the writer API is wrapped unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    public static CardActionProto parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        Builder b = new Builder();
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        try {
            // readTag returns 0 at the end of input, which ends the loop. tag>>>3 drops the 3
            // wire-type bits, so tag 42 is field 5 with wire type 2.
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag >>> 3) {
                    case 1: b.action = in.readInt32(); break;
                    case 2: b.cardId = in.readInt32(); break;
                    case 3: b.cardType = in.readInt32(); break;
                    case 4: b.hostId = in.readInt32(); break;
                    case 5: {
                        CodedInputStream entry = in.readBytes().newCodedInput();
                        // A key or value missing from an entry stays empty. A repeated key keeps
                        // the value of the last entry, because put replaces it.
                        String key = "";
                        String value = "";
                        for (int t = entry.readTag(); t != 0; t = entry.readTag()) {
                            if ((t >>> 3) == 1) key = entry.readString();
                            else if ((t >>> 3) == 2) value = entry.readString();
                            else entry.skipField(t);
                        }
                        b.param.put(key, value);
                        break;
                    }
                    // skipField returns false on an end-group tag, and parsing then stops with the
                    // fields read so far.
                    default: if (!in.skipField(tag)) return b.build(); break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            // Other I/O errors are rewrapped, so callers only ever see
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e);
        }
        return b.build();
    }

    @Override
    public String toString() {
        return "CardActionProto{action=" + action + ", cardId=" + cardId + ", cardType=" + cardType
                + ", hostId=" + hostId + ", param=" + param + '}';
    }

    public static final class Builder {
        private int action;
        private int cardId;
        private int cardType;
        private int hostId;
        private final Map<String, String> param = new LinkedHashMap<>();

        public Builder setAction(int v) { action = v; return this; }
        public Builder setCardId(int v) { cardId = v; return this; }
        public Builder setCardType(int v) { cardType = v; return this; }
        public Builder setHostId(int v) { hostId = v; return this; }
        /**
         * Merges into the map collected so far, and a repeated key overwrites the earlier value.
         */
        public Builder putAllParam(Map<String, String> values) { param.putAll(values); return this; }

        public CardActionProto build() {
            return new CardActionProto(this);
        }
    }
}
