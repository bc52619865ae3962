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
    fun insertCompleteness(times: Long, uploadType: Int, createNum: Long)

    /** adds num uploaded events to the minute times of the upload type's table */
    fun insertHashCompleteness(times: Long, uploadType: Int, uploadNum: Long)

    fun queryCompleteness(): List<BalanceCompleteness>?

    fun queryHashCompleteness(): List<BalanceHashCompleteness>?

    fun queryRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?

    fun removeEvents(entityList: List<BalanceEntity>?)

    fun cleanOverdueBalance()

    /** adds num uploaded events of the upload type to the minute times */
    fun addBalanceCompleteness(times: Long, uploadType: Int, num: Long) = insertHashCompleteness(times, uploadType, num)

    /** adds num created events of the upload type to the minute times */
    fun addBalanceRealtimeCompleteness(times: Long, uploadType: Int, num: Long) = insertCompleteness(times, uploadType, num)

    fun queryBalanceCompleteness(): List<BalanceCompleteness>? = queryCompleteness()

    fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? = queryRealtimeCompleteness()

    fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>? = queryHashCompleteness()

    fun removeBalance(entityList: List<BalanceEntity>?) = removeEvents(entityList)
}
