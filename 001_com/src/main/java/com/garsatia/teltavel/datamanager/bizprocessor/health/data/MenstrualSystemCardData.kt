package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * The health app's menstrual cycle card: days since the period began, days until the predicted
 * next one (negative when it is late) and the cycle's set length in days.
 */
@Keep
data class MenstrualSystemCardData(
    val menstruationDays: Int? = null,
    val predictDays: Int? = null,
    val periodSettingDays: Int = 0
)
