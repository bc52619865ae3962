/*
 * Declares the storage contract for card display records. It covers lookups of every record, by
 * source or by type, and deletes by source, by a type, businessId and hostId triple, or by a given
 * list. It also has a batch update-or-add that returns a list of longs.
 */
package com.oplus.garsatia.ums.cardservice.repository.request.data;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CardRequestDao {
    int deleteCardDisplayInfoBySource(int source);

    @NotNull
    List<CardDisplayInfo> getAllCardDisplayInfos();

    @NotNull
    List<CardDisplayInfo> getAllCardsBySource(int source);

    @NotNull
    List<CardDisplayInfo> getCardDisplayInfosByType(int type);

    int deleteCardDisplayInfo(@NotNull String type, @NotNull String businessId, @NotNull String hostId);

    int removeCardDisplayInfo(@NotNull List<CardDisplayInfo> cardDisplayInfos);

    @NotNull
    List<Long> updateOrAddCardDisplayInfo(@NotNull List<CardDisplayInfo> dataList);
}
