/*
 * Lists the kinds of calendar dates: birthdays, solar and lunar festivals, solar terms, and the
 * reminder entries made ahead of birthdays and festivals.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import androidx.annotation.Keep

@Keep
enum class DateType(name: String){
    /**
     * 生日
     */
    BIRTHDAY("birthday"),

    /**
     * 生日转化来的提醒事件前
     */
    PRE_BIRTHDAY("pre_birthday"),

    /**
     * 公历节日
     */
    SOLAR_FESTIVAL("solar_festival"),

    /**
     * 农历节日
     */
    LUNAR_FESTIVAL("lunar_festival"),

    /**
     * 公历节日转化来的提醒事件前
     */
    PRE_SOLAR_FESTIVAL("pre_solar_festival"),

    /**
     * 农历节日转化来的提醒事件前
     */
    PRE_LUNAR_FESTIVAL("pre_lunar_festival"),

    /**
     * 二十四节气
     */
    SOLAR_TERM("solar_term"),
}
