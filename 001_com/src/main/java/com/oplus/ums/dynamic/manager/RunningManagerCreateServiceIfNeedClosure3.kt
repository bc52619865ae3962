/*
 * Inserts a new service card entity through SeedlingCardStore and returns the insert result as a
 * Long to whoever awaits this suspend lambda.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.dynamic.manager.data.UServiceCardEntity
import com.oplus.ums.dynamic.utils.SeedlingCardStore
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerCreateServiceIfNeedClosure3(
    private val manager: RunningManager,
    private val newServiceCardsEntity: UServiceCardEntity
) : suspend (CoroutineScope) -> Long {

    override suspend fun invoke(scope: CoroutineScope): Long {
        val instance =
            SeedlingCardStore.getInstance(manager.context)
        // a missing insert result counts as 0
        val insertRet =
            instance.data.insertServiceCard(newServiceCardsEntity) ?: 0L
        // Callers see 0 both when the store returns 0 and when it returns null.
        return insertRet
    }
}
