package app.repository.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import app.service.entity.CardInfo2;

import java.util.ArrayList;
import java.util.List;


/**
 * Card queries; several return a Cursor, which the caller must close.
 */
public interface CardDao {

    Cursor queryAllCards();

    Cursor queryCardRows();

    /**
     * May return null, unlike the other Cursor queries here.
     */
    Cursor queryCursor(SupportSQLiteQuery query);

    long[] insertCards(ArrayList<CardInfo2> cards);

    int deleteCardsByServiceId(String serviceId);

    /**
     * serviceId is nullable here, unlike deleteCardsByServiceId.
     */
    List<CardInfo2> getCardsByServiceId(String serviceId);

    int getCardCount();

    long getLatestTimestamp();

}
