package com.oplus.ums.card.configuration

/**
 * State checks shared by card configuration results ([CardConfigResult2]) and cloud results
 * ([CloudCardConfigResult]): "active" is fresh data, "inactive" is data from the cache.
 */
object CardConfigChecks {
    @JvmStatic
    fun isActiveState(result: Any?): Boolean =
        result is CardConfigResult2.SuccessResult<*> || result is CloudCardConfigResult.Success<*>

    @JvmStatic
    fun isInactiveState(result: Any?): Boolean = result is CardConfigResult2.CachedResult<*>
}

fun Any?.isActiveState(): Boolean = CardConfigChecks.isActiveState(this)

fun Any?.isInactiveState(): Boolean = CardConfigChecks.isInactiveState(this)
