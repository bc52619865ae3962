package com.garsatia.fundation.internal.track

/**
 * Marks the process code under which CardLoadTrackEvent files its steps (100 load result, 400
 * load, 500 sub-steps, 600 active, 800 later results, 1100 end).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class CardLoadProcessCode
