/*
 * Declares the CardInfo2 operations: cursor reads of all cards or rows, and a read driven by a
 * caller-built SupportSQLiteQuery. It also covers bulk insert, deletion and lookup by service id,
 * the card count and the latest timestamp.
 */
package app.repository.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import app.service.entity.CardInfo2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardDao {

    @NotNull
    Cursor queryAllCards();

    @NotNull
    Cursor queryCardRows();

    @Nullable
    Cursor queryCardsRaw(@NotNull SupportSQLiteQuery query);

    @NotNull
    long[] insertCards(ArrayList<CardInfo2> cards);

    int deleteCardsByServiceId(String serviceId);

    List<CardInfo2> getCardsByServiceId(@Nullable String serviceId);

    int getCardCount();

    long getLatestTimestamp();

}
