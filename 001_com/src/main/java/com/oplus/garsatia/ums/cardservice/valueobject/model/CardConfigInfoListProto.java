/*
 * Encodes the list of card configs sent to a host in protobuf wire format; this code only writes
 * and never parses. Builders collect values, and build() turns them into immutable objects. The
 * outer toByteArray calls each item's own toByteArray and embeds the result as one
 * length-delimited field 1 record, in list order, followed by the status.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The card configs that the card service publishes to a host, numbered as
 * card_config_info_service.proto ({@link CardConfigInfoService}): 1 list, 2 cardConfigResultStatus.
 */
public final class CardConfigInfoListProto {
    private final List<CardConfigInfoProto> list;
    private final int cardConfigResultStatus;

    private CardConfigInfoListProto(Builder b) {
        // The list is copied, so items added to the Builder after build() do not show up in this
        // object.
        list = Collections.unmodifiableList(new ArrayList<>(b.list));
        cardConfigResultStatus = b.cardConfigResultStatus;
    }

    public List<CardConfigInfoProto> getListList() {
        return list;
    }

    public int getListCount() {
        return list.size();
    }

    public int getCardConfigResultStatus() {
        return cardConfigResultStatus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        try {
            ByteString.Output out = ByteString.newOutput();
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            // With an empty list, no field 1 record is written and the output holds only the
            // status.
            for (CardConfigInfoProto item : list) {
                // copyFrom copies the item's bytes into a ByteString so they can be written as a
                // length-delimited field.
                cos.writeBytes(1, ByteString.copyFrom(item.toByteArray()));
            }
            // The status is written even when it is 0, unlike the skipped zero ints of
            // CardActionProto, so status 0 still adds the bytes 0x10 0x00.
            cos.writeInt32(2, cardConfigResultStatus);
            cos.flush();
            return out.toByteString().toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final List<CardConfigInfoProto> list = new ArrayList<>();
        private int cardConfigResultStatus;

        public Builder addList(CardConfigInfoProto value) { list.add(value); return this; }
        public Builder addAllList(Iterable<? extends CardConfigInfoProto> values) {
            // Takes any Iterable and appends its items one by one in iteration order, after any
            // items already added.
            for (CardConfigInfoProto v : values) list.add(v);
            return this;
        }
        public Builder setCardConfigResultStatus(int v) { cardConfigResultStatus = v; return this; }
        /**
         * Lets a caller read the status before build().
         */
        public int getCardConfigResultStatus() { return cardConfigResultStatus; }

        public CardConfigInfoListProto build() {
            return new CardConfigInfoListProto(this);
        }
    }

    /**
     * One card config: 4 type, 5 name, 6 desc, 7 preview, 8 size, 9 orderInGroup, 10 packageName,
     * 11 componentName, 12 category, 15 settingUrl, 25 serviceId, 62 instantCardUrl,
     * 63 supportSuperChannel.
     */
    public static final class CardConfigInfoProto {
        private final int type;
        private final String name;
        private final String desc;
        private final String preview;
        private final int size;
        private final int orderInGroup;
        private final String packageName;
        private final String componentName;
        private final int category;
        private final String settingUrl;
        private final String serviceId;
        private final String instantCardUrl;
        private final boolean supportSuperChannel;

        private CardConfigInfoProto(Builder b) {
            type = b.type;
            name = b.name;
            desc = b.desc;
            preview = b.preview;
            size = b.size;
            orderInGroup = b.orderInGroup;
            packageName = b.packageName;
            componentName = b.componentName;
            category = b.category;
            settingUrl = b.settingUrl;
            serviceId = b.serviceId;
            instantCardUrl = b.instantCardUrl;
            supportSuperChannel = b.supportSuperChannel;
        }

        public int getType() { return type; }
        public int getOrderInGroup() { return orderInGroup; }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            try {
                ByteString.Output out = ByteString.newOutput();
                CodedOutputStream cos = CodedOutputStream.newInstance(out);
                // Every field is written, even zeros and empty strings, so each record carries all
                // 13 fields. Fields above 15 need two-byte tags: field 62 is (62<<3)|2, which is
                // 498 and is written as 0xF2 0x03.
                cos.writeInt32(4, type);
                cos.writeString(5, name);
                cos.writeString(6, desc);
                cos.writeString(7, preview);
                // writeEnum writes size as a varint, the same wire form as int32, so a negative
                // size takes 10 bytes.
                cos.writeEnum(8, size);
                cos.writeInt32(9, orderInGroup);
                cos.writeString(10, packageName);
                cos.writeString(11, componentName);
                cos.writeInt32(12, category);
                cos.writeString(15, settingUrl);
                cos.writeString(25, serviceId);
                cos.writeString(62, instantCardUrl);
                // Field 63 has wire type 0, so its tag is 504, written as 0xF8 0x03, followed by
                // one byte, 0 or 1.
                cos.writeBool(63, supportSuperChannel);
                cos.flush();
                return out.toByteString().toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String toString() {
            // Only type, orderInGroup and packageName are shown; the other fields are left out of
            // the text.
            return "CardConfigInfoProto{type=" + type + ", orderInGroup=" + orderInGroup + ", packageName=" + packageName + '}';
        }

        /**
         * Strings start empty and numbers start at 0 or false, so toByteArray writes these values
         * for any setter that is not called.
         */
        public static final class Builder {
            private int type;
            private String name = "";
            private String desc = "";
            private String preview = "";
            private int size;
            private int orderInGroup;
            private String packageName = "";
            private String componentName = "";
            private int category;
            private String settingUrl = "";
            private String serviceId = "";
            private String instantCardUrl = "";
            private boolean supportSuperChannel;

            public Builder setType(int v) { type = v; return this; }
            public Builder setName(String v) { name = v; return this; }
            public Builder setDesc(String v) { desc = v; return this; }
            public Builder setPreview(String v) { preview = v; return this; }
            public Builder setSize(int v) { size = v; return this; }
            public Builder setOrderInGroup(int v) { orderInGroup = v; return this; }
            public Builder setPackageName(String v) { packageName = v; return this; }
            public Builder setComponentName(String v) { componentName = v; return this; }
            public Builder setCategory(int v) { category = v; return this; }
            public Builder setSettingUrl(String v) { settingUrl = v; return this; }
            public Builder setServiceId(String v) { serviceId = v; return this; }
            public Builder setInstantCardUrl(String v) { instantCardUrl = v; return this; }
            public Builder setSupportSuperChannel(boolean v) { supportSuperChannel = v; return this; }

            /**
             * Every built item is an immutable copy of the Builder's values at that moment, so one
             * Builder can be changed and built again for the next config.
             */
            public CardConfigInfoProto build() {
                return new CardConfigInfoProto(this);
            }
        }
    }
}
