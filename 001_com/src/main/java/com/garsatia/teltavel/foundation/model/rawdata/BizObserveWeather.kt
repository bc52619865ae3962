/*
 * Snapshot of current observed weather; all nine fields are nullable, and most readings,
 * temperature included, are held as strings.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
data class BizObserveWeather(
    val weatherCode: Int?,
    val temp: String?,  // 当前气温
    val weatherDesc: String?,  // 当前天气描述
    val tempUnit: String?,  // 气温单位
    val humidity: String?,  // 空气湿度
    val uvIndex: Int?,  // 紫外线指数
    val windPower: String?,  // 风力
    val windDirect: String?,  // 风向
    val bodyTemp: String?,
)
