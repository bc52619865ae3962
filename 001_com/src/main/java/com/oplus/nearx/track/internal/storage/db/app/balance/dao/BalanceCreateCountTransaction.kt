/*
 * Adds to the created-event count for one event time in one of three completeness tables, chosen
 * by upload type. When onDatabaseChanged runs, it first queries the matching table for a row with
 * that event_time and sequence_id 0. If nothing comes back, it inserts a new entity that holds
 * only eventTime and createNum. Otherwise it adds createNum to create_num in place with a raw
 * UPDATE. The dao is read only for its appId, which tags the log lines, and every Throwable is
 * caught and logged rather than passed to the caller.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.heytap.baselib.database.DatabaseListener
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.LogHelper
import com.heytap.baselib.database.QueryParam

/**
 * Adds [createNum] to the row of [eventTime] in the table for [uploadType], inserting the row if it is missing.
 */
class BalanceCreateCountTransaction(
    private val eventTime: Long,
    private val uploadType: Int,
    private val createNum: Long,
    private val dao: BalanceEventDaoImpl
) : DatabaseListener {
    /**
     * The query has to run before the write because its result decides between insert and update.
     */
    override fun onDatabaseChanged(tapDatabase: TapDatabase.ITapDatabase) {
        try {
            // Only rows with sequence_id 0 are matched, here and in every UPDATE below. A row with
            // the same event_time but another sequence id is neither seen as existing nor
            // incremented.
            val select = QueryParam(
                selection = "event_time=$eventTime AND sequence_id=0"

            )

            // REALTIME and HASH each map to their own entity class, and any other uploadType value
            // falls back to BalanceCompleteness.
            val cls = when {
                this.uploadType == UploadType.REALTIME.value -> {
                    BalanceRealtimeCompleteness::class.java
                }
                this.uploadType == UploadType.HASH.value -> {
                    BalanceHashCompleteness::class.java
                }
                else -> {
                    BalanceCompleteness::class.java
                }
            }
            // The query reads from the table bound to cls. A null result and an empty result both
            // lead to the insert branch.
            val list = tapDatabase.query(
                select,
                cls
            )

            // Example: with no matching row, eventTime 1000 and createNum 3 insert a row with
            // create_num 3. If that row is stored with sequence_id 0, a later call with createNum
            // 2 takes the update branch and raises create_num to 5.
            if (list.isNullOrEmpty()) {
                // This split repeats the one that chose cls, so the inserted entity matches the
                // table just queried. The two must be changed together.
                when (uploadType) {
                    UploadType.REALTIME.value -> {
                        // Only eventTime and createNum are given, so every other column takes the
                        // entity constructor's default.
                        tapDatabase.insert(
                            listOf(
                                BalanceRealtimeCompleteness(
                                    eventTime = eventTime,
                                    createNum = this.createNum
                                )
                            )
                        )
                    }
                    UploadType.HASH.value -> {
                        tapDatabase.insert(
                            listOf(
                                BalanceHashCompleteness(
                                    eventTime = eventTime,
                                    createNum = this.createNum

                                )
                            )
                        )
                    }
                    else -> {
                        tapDatabase.insert(
                            listOf(
                                BalanceCompleteness(
                                    eventTime = eventTime,
                                    createNum = this.createNum
                                )
                            )
                        )
                    }
                }
                LogHelper.logger.info(
                    "TrackBalance",
                    "appId=[${dao.appId}] uploadType=$uploadType insert [eventTime:$eventTime, createNum:$createNum]",
                )
            } else {
                // The increment happens inside SQL (create_num=create_num+n), so the stored value
                // is the base for the addition rather than a value copied out by the query.
                when (uploadType) {
                    UploadType.REALTIME.value -> {
                        // Each table name here must be the one its entity class maps to; otherwise
                        // the query and the update would look at different tables.
                        tapDatabase.execSql(
                            "UPDATE balance_realtime_completeness " +
                                    "SET create_num=create_num+$createNum" +
                                    " WHERE event_time=$eventTime AND sequence_id=0"
                        )
                    }
                    UploadType.HASH.value -> {
                        tapDatabase.execSql(
                            "UPDATE balance_hash_completeness " +
                                    "SET create_num=create_num+$createNum" +
                                    " WHERE event_time=$eventTime AND sequence_id=0"

                        )
                    }
                    else -> {
                        tapDatabase.execSql(
                            "UPDATE balance_completeness " +
                                    "SET create_num=create_num+$createNum" +
                                    " WHERE event_time=$eventTime AND sequence_id=0"
                        )
                    }
                }
                LogHelper.logger.info(
                    "TrackBalance",
                    "appId=[${dao.appId}] uploadType=$uploadType update [eventTime:$eventTime, createNum:$createNum]",
                )


            }
        } catch (e: Throwable) {
            // Failures in the query, insert or execSql end here after logging. The method returns
            // nothing, so the caller gets no sign that the count was not applied.
            LogHelper.logger.error(
                "TrackBalance",
                "appId=[${dao.appId}] uploadType=$uploadType insertCreateCompletenessBeanList exception:$e"
            )
        }
    }
}
