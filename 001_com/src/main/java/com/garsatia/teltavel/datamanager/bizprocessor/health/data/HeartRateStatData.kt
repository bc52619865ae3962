package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

/**
 * 心率统计数据
 *
 * @property date 统计日期
 * @property avg 平均心率
 * @property max 最大心率
 * @property min 最小心率
 * @property sleepBase 睡眠基线
 */
@Keep
data class HeartRateStatData(
    var date: Int = 0,
    var avg: Int = 0,
    var max: Int = 0,
    var min: Int = 0,
    var walk: Int = 0,
    var rest: Int = 0,
    var sleepBase: Int = 0
)
