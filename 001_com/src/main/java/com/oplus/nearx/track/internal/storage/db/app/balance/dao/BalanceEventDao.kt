package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceEntity
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness

/**
 * The per-minute created and uploaded event counts of one app id.
 */
interface BalanceEventDao {
    /** adds num created events to the minute times of the upload type's table */
    fun insertBalanceCreateCount(times: Long, uploadType: Int, createNum: Long)

    /** adds num uploaded events to the minute times of the upload type's table */
    fun insertBalanceUploadCount(times: Long, uploadType: Int, uploadNum: Long)

    fun queryBalanceCompleteness(): List<BalanceCompleteness>?

    fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>?

    fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?

    fun removeBalance(entityList: List<BalanceEntity>?)

    fun cleanOverdueBalance()

}
