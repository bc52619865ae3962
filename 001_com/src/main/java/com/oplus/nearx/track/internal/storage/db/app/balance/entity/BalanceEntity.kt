package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import com.heytap.baselib.database.annotation.Index

/**
 * How many events of one minute were created and uploaded; sequence_id is 0 while the minute is
 * still counted and a UUID once it was handed out for upload.
 */
interface BalanceEntity {
    val _id: Long
    val eventTime: Long
    val createNum: Long
    val uploadNum: Long
    val sequenceId: String
}

/** Counts of the timed uploads. */
@Keep
@Entity(tableName = "balance_completeness", indices = [Index("event_time")])
open class BalanceCompleteness(
    override var _id: Long = 0,
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    @Column(dbColumnName = "create_num")
    override var createNum: Long = 0,
    @Column(dbColumnName = "upload_num")
    override var uploadNum: Long = 0,
    @Column(dbColumnName = "sequence_id", defaultValue = "0")
    override var sequenceId: String = "0"
) : BalanceEntity {
    override fun toString(): String =
        "${javaClass.simpleName}(_id=$_id, eventTime=$eventTime, createNum=$createNum, uploadNum=$uploadNum, sequenceId=$sequenceId)"
}

/** Counts of the realtime uploads. */
@Keep
@Entity(tableName = "balance_realtime_completeness", indices = [Index("event_time")])
class BalanceRealtimeCompleteness(
    _id: Long = 0, eventTime: Long = 0, createNum: Long = 0, uploadNum: Long = 0, sequenceId: String = "0"
) : BalanceCompleteness(_id, eventTime, createNum, uploadNum, sequenceId)

/** Counts of the hashed uploads. */
@Keep
@Entity(tableName = "balance_hash_completeness", indices = [Index("event_time")])
class BalanceHashCompleteness(
    _id: Long = 0, eventTime: Long = 0, createNum: Long = 0, uploadNum: Long = 0, sequenceId: String = "0"
) : BalanceCompleteness(_id, eventTime, createNum, uploadNum, sequenceId)
