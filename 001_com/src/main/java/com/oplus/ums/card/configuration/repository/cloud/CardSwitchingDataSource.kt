/*
 * Mixes suspend calls, which must run inside a coroutine, with a Flow and a plain setter that
 * callers can use outside one.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import kotlinx.coroutines.flow.Flow

/**
 * Suspend-style data source for card switching.
 */
interface CardSwitchingDataSource {
    suspend fun fetchCardSwitching(): CardSwitchingResponse

    /**
     * Answers are keyed by strategy id, so duplicate ids in the argument can only yield one entry.
     */
    suspend fun queryCardSwitches(strategyIds: List<String>): Map<String, Boolean>

    suspend fun saveSwitchingMappings(data: List<CardSwitchingMapping>)

    fun observeSwitchingResults(): Flow<List<CardSwitchingMapping>>

    fun setLastSyncTime(timeOffset: Long)
}
