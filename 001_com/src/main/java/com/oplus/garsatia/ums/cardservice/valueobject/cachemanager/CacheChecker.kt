package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import android.content.Context
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheCheckLambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CacheChecker : KoinComponent {
    /**
     * Keyed by string; holds the last check time per key in a plain, unsynchronized map.
     */
    private val lastCheckTime = HashMap<String, Long>()

    internal val context by inject<Context>()

    private val dao = lazy(CacheCheckLambda(this, 0))

    internal val excludedCodes = listOf(0, 28, 33)

}
