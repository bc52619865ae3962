/*
 * Reads and writes per-app-id balance counts in three tables (plain, realtime and hash) directly
 * on a TapDatabase. Inserts are delegated to transaction objects that receive this DAO. Each query
 * first backfills missing sequence ids and then returns only rows that have one, all inside a
 * single transaction. removeBalance deletes rows by event time and sequence id, and
 * cleanOverdueBalance drops rows older than seven days by network time.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import com.heytap.baselib.database.DatabaseListener
import com.heytap.baselib.database.QueryParam
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceEntity
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.LogHelper
import java.util.UUID

class BalanceEventDaoImpl(val appId: Long, private val database: TapDatabase) :
    BalanceEventDao {

    override fun insertBalanceCreateCount(times: Long, type: Int, num: Long) {
        // BalanceCreateCountTransaction receives times, type, num and this DAO, and is run as the
        // transaction body.
        database.doTransaction(BalanceCreateCountTransaction(times, type, num, this))
    }

    override fun queryBalanceCompleteness(): List<BalanceCompleteness>? {
        // Stays null unless the transaction body runs and assigns it. The second query's result is
        // returned as is, so it may also be null.
        var list: List<BalanceCompleteness>? = null
        database.doTransaction(object : DatabaseListener {
            override fun onDatabaseChanged(databaseWrapper: TapDatabase.ITapDatabase) {
                // Give rows without a sequence id a fresh one before reading them
                val query = databaseWrapper.query(
                    QueryParam(
                        selection = "sequence_id=0 OR sequence_id IS NULL"
                    ), BalanceCompleteness::class.java
                )
                // Each update covers every unfilled row with that event time, so rows sharing a
                // time share one UUID. Take two unfilled rows at 1000 and one at 2000: the first
                // pass sets both 1000 rows to UUID A, the second 1000 row's update then matches
                // nothing, and the 2000 row gets UUID C.
                query?.forEach {
                    val cv = ContentValues()
                    cv.put("sequence_id", UUID.randomUUID().toString())
                    databaseWrapper.update(
                        cv,
                        "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)",
                        BalanceCompleteness::class.java
                    )
                }

                // Runs after the backfill in the same transaction, so rows that had no sequence id
                // are now included.
                list = databaseWrapper.query(
                    QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                    BalanceCompleteness::class.java
                )
            }
        })
        return list
    }

    override fun insertBalanceUploadCount(times: Long, type: Int, num: Long) {
        database.doTransaction(BalanceUploadCountTransaction(times, type, num, this))
    }

    /**
     * Same backfill-then-read pattern as queryBalanceCompleteness, applied to the hash table.
     */
    override fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>? {
        var list: List<BalanceHashCompleteness>? = null
        database.doTransaction(object : DatabaseListener {
            override fun onDatabaseChanged(databaseWrapper: TapDatabase.ITapDatabase) {
                // Give rows without a sequence id a fresh one before reading them
                val query = databaseWrapper.query(
                    QueryParam(
                        selection = "sequence_id=0 OR sequence_id IS NULL"
                    ), BalanceHashCompleteness::class.java
                )
                // Rows sharing an event_time all receive the same UUID, as in queryBalanceCompleteness.
                query?.forEach {
                    val cv = ContentValues()
                    cv.put("sequence_id", UUID.randomUUID().toString())
                    databaseWrapper.update(
                        cv,
                        "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)",
                        BalanceHashCompleteness::class.java
                    )
                }

                list = databaseWrapper.query(
                    QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                    BalanceHashCompleteness::class.java
                )
            }
        })
        return list
    }

    /**
     * Realtime-table counterpart of queryBalanceCompleteness, with the same backfill and read.
     */
    override fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? {
        var list: List<BalanceRealtimeCompleteness>? = null
        database.doTransaction(object : DatabaseListener {
            override fun onDatabaseChanged(databaseWrapper: TapDatabase.ITapDatabase) {
                // Give rows without a sequence id a fresh one before reading them
                val query = databaseWrapper.query(
                    QueryParam(
                        selection = "sequence_id=0 OR sequence_id IS NULL"
                    ), BalanceRealtimeCompleteness::class.java
                )
                query?.forEach {
                    val cv = ContentValues()
                    cv.put("sequence_id", UUID.randomUUID().toString())
                    databaseWrapper.update(
                        cv,
                        "event_time=${it.eventTime} AND (sequence_id=0 OR sequence_id IS NULL)", BalanceRealtimeCompleteness::class.java
                    )

                }

                list = databaseWrapper.query(
                    QueryParam(selection = "sequence_id!=0 AND sequence_id IS NOT NULL"),
                    BalanceRealtimeCompleteness::class.java
                )
            }
        })
        return list
    }

    override fun removeBalance(entityList: List<BalanceEntity>?) {
        // A null list deletes nothing. Each entity's runtime class picks its table, and a failed
        // delete is logged before the loop moves on to the next entity.
        entityList?.forEach {
            runCatching {
                database.delete(
                    it::class.java,
                    "event_time=${it.eventTime} AND sequence_id='${it.sequenceId}'"
                )
            }.onFailure {
                LogHelper.logger.d("TrackBalance", "appId=[${appId}] remove exception:${it}")
            }
        }
        // Logged after the loop whatever the outcome of the individual deletes.
        LogHelper.logger.w("TrackBalance", "appId=[${appId}] remove success")
    }

    override fun cleanOverdueBalance() {
        // The deletions run inside the callback and use the time value it passes.
        NtpHelper.getNtpTime { time, _ ->
            LogHelper.logger.w("TrackBalance", "appId=[${appId}] start clean overdue balance data...")
            // All three deletes share one runCatching, so a failure stops the deletes that follow
            // it. With a time of 1,000,000,000,000 the cutoff is 999,395,200,000, and rows with an
            // earlier event_time are removed.
            runCatching {
                // Keep only the last 7 days of balance data
                database.execSql("DELETE FROM balance_completeness WHERE event_time<${time - 604800000L}")
                database.execSql("DELETE FROM balance_realtime_completeness WHERE event_time<${time - 604800000L}")
                database.execSql("DELETE FROM balance_hash_completeness WHERE event_time<${time - 604800000L}")
                LogHelper.logger.w("TrackBalance", "appId=[${appId}] clean overdue balance data success")
            }.onFailure {
                LogHelper.logger.d("TrackBalance", "appId=[${appId}] clean overdue balance data exception:$it")
            }
        }
    }
}
