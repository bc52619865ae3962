/*
 * Implements the CacheDataEntity DAO on Room. Batch insert and delete each run in their own
 * transaction, and a single-row lookup takes the cardIndex, cardType and hostId key.
 * `observeEntities` returns a Flowable that re-reads the whole table once on subscription and
 * again after each change Room reports for the table. The synchronous methods assert there is no
 * suspending transaction, so they must not be called from inside one.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDatabase
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDeleteAdapter
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDeleteAllStatement
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataInsertAdapter
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataQueryCallable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.operators.flowable.FlowableCreate
import io.reactivex.internal.operators.flowable.FlowableFlatMapMaybe
import io.reactivex.internal.operators.flowable.FlowableObserveOn
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn
import io.reactivex.internal.operators.flowable.FlowableUnsubscribeOn
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.internal.schedulers.ExecutorScheduler
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.RoomSQLiteQuery

class CacheDataDaoImpl(database: CacheDataDatabase) : CacheDataDao {
    @JvmField val database: RoomDatabase = database
    val insertionAdapterOfcacheDataEntity: CacheDataInsertAdapter = CacheDataInsertAdapter(database)
    val deletionAdapterOfcacheDataEntity: CacheDataDeleteAdapter = CacheDataDeleteAdapter(database)

    init {
        CacheDataDeleteAllStatement(database)
    }

    /**
     * `endTransaction` runs in `finally`. If `insert` throws, the transaction was never marked
     * successful, so no rows from the batch are kept.
     */
    override fun insertEntities(entities: List<CacheDataEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertionAdapterOfcacheDataEntity.insert(entities)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun observeEntities(): FlowableFlatMapMaybe<Any, MutableList<CacheDataEntity>> {
        // This one statement has no bind arguments and is shared by every re-run of the query for
        // the life of the Flowable.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM CacheDataEntity", 0)
        val tableNames = arrayOf("CacheDataEntity")
        val callable = CacheDataQueryCallable(this, statement)
        // Table changes are observed, and the query is re-run, on the database's query executor
        val scheduler = ExecutorScheduler(database.queryExecutor, false)
        val maybe = MaybeFromCallable<MutableList<CacheDataEntity>>(callable)
        val onSubscribe = FlowableOnSubscribe<Any> { emitter ->
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: Set<String>) {
                    if (!emitter.isCancelled) emitter.onNext(Unit)
                }
            }
            if (!emitter.isCancelled) {
                database.invalidationTracker.addObserver(observer)
                // Cancelling the subscription removes the observer from the invalidation tracker,
                // so no signals arrive after disposal.
                emitter.setDisposable(Disposables.fromAction { database.invalidationTracker.removeObserver(observer) })
            }
            // The first signal runs the query once at subscription, before any table change.
            if (!emitter.isCancelled) emitter.onNext(Unit)
        }
        // LATEST keeps only the newest pending signal. Several table changes during one running
        // query lead to a single extra re-query, not one per change.
        val create = FlowableCreate<Any>(onSubscribe, BackpressureStrategy.LATEST)
        val subscribeOn = FlowableSubscribeOn<Any>(create, scheduler, false)
        val unsubscribeOn = FlowableUnsubscribeOn<Any>(subscribeOn, scheduler)
        val bufferSize = Flowable.bufferSize()
        ObjectHelper.verifyPositive(bufferSize, "bufferSize")
        // Signals are moved onto the scheduler with a prefetch of `Flowable.bufferSize()`.
        // `verifyPositive` throws if that size is not positive.
        val observeOn = FlowableObserveOn<Any>(unsubscribeOn, scheduler, false, bufferSize)
        // Every signal maps to the same MaybeFromCallable, and it calls the callable again on each
        // subscription. Each signal therefore runs a fresh SELECT.
        val mapper = Function<Any, MaybeFromCallable<MutableList<CacheDataEntity>>> { maybe }
        ObjectHelper.verifyPositive(Int.MAX_VALUE, "maxConcurrency")
        // Concurrency is unbounded and `delayErrors` is false, so an error from any query ends the
        // stream at once.
        return FlowableFlatMapMaybe<Any, MutableList<CacheDataEntity>>(observeOn, mapper, false, Int.MAX_VALUE)
    }

    /**
     * Same pattern as insert: all items are deleted in one transaction, or none are if
     * `handleMultiple` throws.
     */
    override fun deleteEntities(items: List<CacheDataEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            deletionAdapterOfcacheDataEntity.handleMultiple(items)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun queryEntity(cardIndex: Int, cardType: Int, hostId: Int): CacheDataEntity? {
        var result: CacheDataEntity? = null
        // Parameters bind by position, 1 to 3. Swapping the `bindLong` order would match columns
        // against the wrong values.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM CacheDataEntity WHERE cardIndex = ? AND cardType = ? AND hostId = ?", 3)
        statement.bindLong(1, cardIndex.toLong())
        statement.bindLong(2, cardType.toLong())
        statement.bindLong(3, hostId.toLong())
        database.assertNotSuspendingTransaction()
        val cursor = query(database, statement, false)
        try {
            // `getColumnIndexOrThrow` throws if the table lacks any of these four columns, before
            // any row is read.
            val cardIndexColumn = getColumnIndexOrThrow(cursor, "cardIndex")
            val cardTypeColumn = getColumnIndexOrThrow(cursor, "cardType")
            val hostIdColumn = getColumnIndexOrThrow(cursor, "hostId")
            val uiDataColumn = getColumnIndexOrThrow(cursor, "uiData")
            // Only the first row is read. No match gives null; extra matching rows are ignored.
            if (cursor.moveToFirst()) {
                result = CacheDataEntity(cursor.getInt(cardIndexColumn), cursor.getInt(cardTypeColumn), cursor.getInt(hostIdColumn), cursor.getBlob(uiDataColumn))
            }
        } finally {
            // The cursor is closed and the statement is released even if reading a column throws.
            cursor.close()
            statement.release()
        }
        return result
    }
}
