/*
 * Holds one mutable integer status, which defaults to zero; @Keep marks the class to be kept
 * during code shrinking.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class MenstrualOperateCycleData(
    var status: Int = 0
)
