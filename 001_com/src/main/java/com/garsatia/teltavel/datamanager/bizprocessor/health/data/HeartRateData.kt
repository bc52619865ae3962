package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * 心率数据
 */
@Keep
data class HeartRateData(
    var value: Int = 0,
    var timeStamp: Long = 0L
)
