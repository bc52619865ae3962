/*
 * Implements the card switching mapping DAO over Room as suspend functions. Each operation wraps
 * its SQL work in a Callable and hands it, with the caller's continuation, to CoroutinesRoom or
 * withTransaction, which run it on Room's executors. Writes pass true as the in-transaction flag
 * and open their own transaction, while the single read passes false plus a cancellation signal.
 * The constructor builds the shared delete statement and insert adapter once, and every call
 * reuses them. Rows read back become CardSwitchingMapping objects whose strategy list is parsed
 * from JSON text.
 */
package com.oplus.ums.card.configuration.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import com.oplus.ums.card.configuration.data.convert.TargetStrategyConverter;
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping;
import com.oplus.ums.card.configuration.data.entity.TargetStrategy;
import com.oplus.ums.card.middle.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CardSwitchingMappingDaoImpl implements CardSwitchingMappingDao {
    public final RoomDatabase database;
    public final CardSwitchingMappingInsertAdapter insertAdapter;
    public final CardSwitchingMappingDeleteStatement deleteStatement;
    public final TargetStrategyConverter converter;

    /**
     * The converter is assigned before the insert adapter is built. The adapter receives this DAO
     * as well as the database, so the converter is already set when the adapter is constructed.
     */
    public CardSwitchingMappingDaoImpl(CardConfigDatabase db) {
        this.converter = new TargetStrategyConverter();
        this.database = db;
        this.insertAdapter = new CardSwitchingMappingInsertAdapter(this, db);
        this.deleteStatement = new CardSwitchingMappingDeleteStatement(db);
    }

    @Override
    public final Object deleteAllMappings(Continuation<? super Unit> continuation) {
        final Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public final Unit call() throws Exception {
                CardSwitchingMappingDeleteStatement statement = deleteStatement;
                RoomDatabase db = database;
                // The statement is acquired before the transaction starts and released in the
                // outer finally. That returns it to the shared pool even when the delete or the
                // commit throws.
                SupportSQLiteStatement sqliteStatement = statement.acquire();
                try {
                    db.beginTransaction();
                    try {
                        sqliteStatement.executeUpdateDelete();
                        // Without this mark, endTransaction rolls the delete back.
                        db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    statement.release(sqliteStatement);
                }
            }
        };
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object deleteAndInsertInTransaction(List<CardSwitchingMapping> list, Continuation<? super Unit> continuation) {
        // The list and this DAO go to ConfigCoroutineFunction, which withTransaction runs inside
        // one transaction, suspending the caller until it finishes.
        return RoomDatabaseKt.withTransaction(database, new ConfigCoroutineFunction(this, list), continuation);
    }

    @Override
    public final Object deleteAll(List<CardSwitchingMapping> list, Continuation<? super Unit> continuation) {
        final Callable<Unit> callable = () -> {
            database.beginTransaction();
            try {
                // The statement is compiled afresh on each call and closed in the finally. It is
                // rebound once per mapping, so three mappings run three deletes in the same
                // transaction. An empty list commits a transaction that deletes nothing.
                SupportSQLiteStatement statement = database.compileStatement("DELETE FROM `card_switching_mapping` WHERE `sourceCardCode` = ?");
                try {
                    for (CardSwitchingMapping mapping : list) {
                        statement.bindString(1, mapping.getSourceCardCode());
                        statement.executeUpdateDelete();
                    }
                } finally {
                    statement.close();
                }
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        };
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object getAll(Continuation<? super List<CardSwitchingMapping>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM card_switching_mapping", 0);
        final CancellationSignal cancellationSignal = new CancellationSignal();
        final Callable<List<CardSwitchingMapping>> callable = new Callable<List<CardSwitchingMapping>>() {
            @Override
            public List<CardSwitchingMapping> call() throws Exception {
                Cursor cursor = DBUtil.query(database, query, false);
                try {
                    int sourceCardCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceCardCode");
                    int strategyPriorityListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "strategyPriorityList");
                    // The list is sized to the cursor's row count, so an empty table returns an
                    // empty list, never null.
                    List<CardSwitchingMapping> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String sourceCardCode = cursor.getString(sourceCardCodeIndex);
                        String strategyPriorityList;
                        // A NULL strategyPriorityList column yields null, which is handed to
                        // jsonToListOrNull as is.
                        if (cursor.isNull(strategyPriorityListIndex)) {
                            strategyPriorityList = null;
                        } else {
                            strategyPriorityList = cursor.getString(strategyPriorityListIndex);
                        }
                        List<TargetStrategy> targetStrategies = JsonUtils.jsonToListOrNull(TargetStrategy.class, strategyPriorityList);
                        result.add(new CardSwitchingMapping(sourceCardCode, targetStrategies));
                    }
                    return result;
                } finally {
                    // The cursor is closed and the query released even when mapping a row throws,
                    // which returns the acquired query object to Room's pool.
                    cursor.close();
                    query.release();
                }
            }
        };
        // false opens no transaction for this read; the signal lets cancelling the coroutine
        // cancel the query.
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object insertAll(List<CardSwitchingMapping> list, Continuation<? super long[]> continuation) {
        final Callable<long[]> callable = new Callable<long[]>() {
            @Override
            public final long[] call() throws Exception {
                RoomDatabase db = database;
                db.beginTransaction();
                try {
                    // Returns one row id per mapping, in list order. If the insert throws, the
                    // transaction is never marked successful and the whole batch rolls back.
                    long[] result = insertAdapter.insertAndReturnIdsArray(list);
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            }
        };
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }
}
