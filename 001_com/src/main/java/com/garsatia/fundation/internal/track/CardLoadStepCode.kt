package com.garsatia.fundation.internal.track

/**
 * Marks a step code of a card load: tens group the steps of one kind, the units digit marks a
 * sub-step (see BaseTrackEvent.addProcessCode).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class CardLoadStepCode
