/*
 * Read-only view shared by the card config list message and its builder: an optional result status
 * with a presence check, and a repeated list of card config entries.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.model;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface CardConfigInfoListProtoOrBuilder extends MessageOrBuilder {
    int getCardConfigResultStatus();

    CardConfigInfoListProto.CardConfigInfoProto getList(int index);

    /**
     * Valid indices for getList and getListOrBuilder run from 0 to this count minus one.
     */
    int getListCount();

    List<CardConfigInfoListProto.CardConfigInfoProto> getListList();

    CardConfigInfoListProto.CardConfigInfoProtoOrBuilder getListOrBuilder(int index);

    List<? extends CardConfigInfoListProto.CardConfigInfoProtoOrBuilder> getListOrBuilderList();

    boolean hasCardConfigResultStatus();
}
