package com.oplus.garsatia.ums.cardservice.repository.request.data;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.builders.ListBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Data access for card records; every method returns results or counts directly, and nothing here
 * returns null.
 */
public interface CardRequestDao {
    int countCards(int hostId);

    @NotNull
    ArrayList queryAllCards();

    @NotNull
    ArrayList queryCardsByHostId(int hostId);

    @NotNull
    ArrayList queryCardsByType(int type);

    int deleteCard(@NotNull String packageName, @NotNull String componentName, @NotNull String className);

    int updateCards(@NotNull List<CardDisplayInfo> cardDisplayInfos);

    @NotNull
    ListBuilder buildCardList(@NotNull List dataList);
}
