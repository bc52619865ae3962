/*
 * Exposes the card_info data as Cursor queries, a count and a version value, through one shared
 * instance. Every method passes straight through to a ServiceCursorRepositoryProxy. Only
 * queryCardInfo does extra work: it turns its SQL parts into a query before handing it on.
 */
package com.garsatia.server.repository.support;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ve.CardInfoSource;

import app.repository.dao.ServiceCursorRepositoryProxy;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

/**
 * 卡片信息模型仓库
 */
public final class CardInfoRepository implements CardInfoSource {
    /**
     * Shared instance for callers; the class defines no constructor that limits it to one.
     */
    @NotNull
    public static final CardInfoRepository instance = new CardInfoRepository();

    /**
     * Backing data access that every method below delegates to; it is created once per repository.
     */
    @NotNull
    public final ServiceCursorRepositoryProxy source = new ServiceCursorRepositoryProxy();

    @Override
    @NotNull
    public Cursor queryAll() {
        return source.queryAllCards();
    }

    @Override
    @Nullable
    public Cursor queryCardInfo(@Nullable String[] projections, @Nullable String selections,
                                @Nullable String[] selectionArgs, @Nullable String orderBy) {
        // SupportSQLiteQueryBuilder selects every column when projections is null, and adds no
        // ORDER BY clause when orderBy is null.
        SupportSQLiteQuery query = SupportSQLiteQueryBuilder.builder("card_info")
                .columns(projections)
                .selection(selections, selectionArgs)
                .orderBy(orderBy)
                .create();
        return source.queryCardsRaw(query);
    }

    public int deleteCards(String serviceId) {
        return source.deleteCardsByServiceId(serviceId);
    }

    @Override
    public int getCount() {
        return source.getCardCount();
    }

    @Override
    public long getVersion() {
        return source.getLatestTimestamp();
    }
}
