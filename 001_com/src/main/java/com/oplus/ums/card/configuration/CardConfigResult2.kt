package com.oplus.ums.card.configuration

/**
 * Result of a card configuration load: fresh data ([SuccessResult]) or data from the cache
 * ([CachedResult]). [status] is the status reported to clients with the data: 1 when the data is
 * complete (scans done and cloud data ready), 2 when it is partial.
 */
sealed class CardConfigResult2<out T> {
    data class SuccessResult<out T>(val data: T, val status: Int) : CardConfigResult2<T>()

    data class CachedResult<out T>(val data: T, val status: Int = 2) : CardConfigResult2<T>()
}
