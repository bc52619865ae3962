package com.garsatia.server.repository.support;

import android.database.Cursor;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import q3.CardInfoQueryBuilder;

import ve.CardInfoSource;

import app.repository.dao.ServiceCursorRepositoryProxy;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * 卡片信息模型仓库
 */
public final class CardInfoRepository implements CardInfoSource {
    @NotNull
    public static final CardInfoRepository instance = new CardInfoRepository();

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
        Pattern pattern = CardInfoQueryBuilder.pattern;
        // Builds the query against the card_info table. Null projections, selection, args or
        // ordering are passed to the builder as they are.
        CardInfoQueryBuilder queryBuilder = CardInfoQueryBuilder.Companion.create("card_info");
        queryBuilder.columns = projections;
        queryBuilder.selection = selections;
        queryBuilder.selectionArgs = selectionArgs;
        queryBuilder.orderBy = orderBy;
        SupportSQLiteQuery query = queryBuilder.build();
        // May return null, as declared, so callers must check before reading.
        return source.queryCursor(query);
    }

    @Override
    public int getCount() {
        return source.getCardCount();
    }

    @Override
    public long getVersion() {
        // The version is the latest timestamp from the source, so callers can compare it with an
        // earlier value to tell whether card data changed.
        return source.getLatestTimestamp();
    }
}
