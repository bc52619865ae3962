/*
 * Adds to the uploaded-event count for one event time in the completeness table that the upload
 * type selects. It looks up a row with that event_time and sequence_id 0, inserts an entity
 * holding only eventTime and uploadNum when none exists, and otherwise raises upload_num in place
 * with raw SQL. It mirrors the create-count listener but touches only the upload_num column, so
 * the two counters of a row are kept apart. Errors are caught and logged, and the dao supplies
 * only the appId used in the logs.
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
 * Adds [uploadNum] to the row of [eventTime] in the table for [uploadType], inserting the row if it is missing.
 */
class BalanceUploadCountTransaction(
    private val eventTime: Long,
    private val uploadType: Int,
    private val uploadNum: Long,
    private val dao: BalanceEventDaoImpl
) : DatabaseListener {
    /**
     * Query first, then write: the query result alone decides whether a row is inserted or
     * incremented.
     */
    override fun onDatabaseChanged(tapDatabase: TapDatabase.ITapDatabase) {
        try {
            // The sequence_id 0 filter must stay the same as in the UPDATE statements, or a row
            // found here might not be the row that gets incremented.
            val select = QueryParam(
                selection = "event_time=$eventTime AND sequence_id=0"

            )
            // Any uploadType other than REALTIME or HASH falls back to the general
            // BalanceCompleteness table.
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
            val list = tapDatabase.query(
                select,
                cls
            )
            // A null list and an empty list are both treated as "no row yet".
            if (list.isNullOrEmpty()) {
                // This split must stay in step with the cls choice above, so that the insert lands
                // in the table that was just queried.
                when (uploadType) {
                    UploadType.REALTIME.value -> {
                        // Only eventTime and uploadNum are set, so create_num and the other
                        // columns take the entity defaults.
                        tapDatabase.insert(
                            listOf(
                                BalanceRealtimeCompleteness(
                                    eventTime = eventTime,
                                    uploadNum = this.uploadNum
                                )
                            )
                        )
                    }
                    UploadType.HASH.value -> {
                        tapDatabase.insert(
                            listOf(
                                BalanceHashCompleteness(
                                    eventTime = eventTime,
                                    uploadNum = this.uploadNum
                                )
                            )
                        )
                    }
                    else -> {
                        tapDatabase.insert(
                            listOf(
                                BalanceCompleteness(
                                    eventTime = eventTime,
                                    uploadNum = this.uploadNum
                                )
                            )
                        )
                    }
                }

                LogHelper.logger.info(
                    "TrackBalance",
                    "appId=[${dao.appId}] uploadType=$uploadType insert [eventTime:$eventTime, uploadNum:$uploadNum]",
                )
            } else {
                // Example: if the row holds upload_num 4 and uploadNum is 6, the statement leaves
                // upload_num at 10, and create_num is untouched.
                when (uploadType) {
                    UploadType.REALTIME.value -> {
                        // Table names here must match the tables the entity classes map to.
                        tapDatabase.execSql(
                            "UPDATE balance_realtime_completeness " +
                                    "SET upload_num=upload_num+$uploadNum " +
                                    "WHERE event_time=$eventTime AND sequence_id=0"
                        )
                    }
                    UploadType.HASH.value -> {
                        tapDatabase.execSql(
                            "UPDATE balance_hash_completeness " +
                                    "SET upload_num=upload_num+$uploadNum " +
                                    "WHERE event_time=$eventTime AND sequence_id=0"

                        )
                    }
                    else -> {
                        tapDatabase.execSql(
                            "UPDATE balance_completeness " +
                                    "SET upload_num=upload_num+$uploadNum " +
                                    "WHERE event_time=$eventTime AND sequence_id=0"
                        )
                    }
                }

                LogHelper.logger.info(
                    "TrackBalance",
                    "appId=[${dao.appId}] uploadType=$uploadType update [eventTime:$eventTime, uploadNum:$uploadNum]",
                )

            }
        } catch (e: Throwable) {
            // Any failure stops here after logging; nothing is returned or rethrown, so the caller
            // cannot detect that the upload count was lost.
            LogHelper.logger.error(
                "TrackBalance",
                "appId=[${dao.appId}] uploadType=$uploadType insertUploadCompletenessBeanList exception:$e"
            )
        }
    }
}
