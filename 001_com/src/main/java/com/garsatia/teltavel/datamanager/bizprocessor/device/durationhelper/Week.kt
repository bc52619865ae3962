/*
 * Names the weekdays plus OTHER; weekDay is a plain constructor parameter, so no property holds
 * it.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import androidx.annotation.Keep

@Keep
enum class Week(weekDay: String) {
    MONDAY("星期一"),
    TUESDAY("星期二"),
    WEDNESDAY("星期三"),
    THURSDAY("星期四"),
    FRIDAY("星期五"),
    SATURDAY("星期六"),
    SUNDAY("星期七"),
    OTHER("无效日期")
}
