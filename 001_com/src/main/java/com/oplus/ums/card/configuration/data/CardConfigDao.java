package com.oplus.ums.card.configuration.data;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.oplus.ums.card.configuration.data.po.CardConfigPo;

/**
 * Room DAO for CardConfigPo rows.
 */
public interface CardConfigDao {

    /**
     * Returns one row id per inserted element, in list order.
     */
    @NotNull
    long[] insertAll(@NotNull List<CardConfigPo> cardConfigs);

    @NotNull
    List<CardConfigPo> getByType(int type);

    @NotNull
    List<CardConfigPo> getAll();

    int count();

    @NotNull
    List<Integer> getTypes();

    /**
     * Replaces every stored row with the given ones, in one transaction.
     */
    void replaceAll(@NotNull List<CardConfigPo> cardConfigs);
}
