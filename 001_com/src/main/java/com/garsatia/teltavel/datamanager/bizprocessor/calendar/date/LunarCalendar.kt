package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar
import android.icu.util.TimeZone
import java.time.LocalDate

/**
 * 农历换算用的年表，由 ICU 的农历推出：
 * YEAR_TABLE[0] 为起始年，YEAR_TABLE[i] 为该年后第 i 年春节的公历日期（年<<9 | 月<<5 | 日）；
 * LUNAR_MONTH_DATA[i] 为同一农历年的闰月（第 13 位起 4 位，0 表示无闰月）与各月大小（第 12 位起依次向低位，1 为 30 天）。
 */
object LunarCalendar {

    private const val FIRST_YEAR = 1900
    private const val LAST_YEAR = 2100

    @JvmField
    val YEAR_TABLE: IntArray

    @JvmField
    val LUNAR_MONTH_DATA: IntArray

    init {
        val count = LAST_YEAR - FIRST_YEAR + 1
        YEAR_TABLE = IntArray(count)
        LUNAR_MONTH_DATA = IntArray(count)
        YEAR_TABLE[0] = FIRST_YEAR
        LUNAR_MONTH_DATA[0] = FIRST_YEAR
        val utc = TimeZone.getTimeZone("UTC")
        for (i in 1 until count) {
            val year = FIRST_YEAR + i
            val chinese = ChineseCalendar(utc)
            chinese.clear()
            chinese.set(ChineseCalendar.EXTENDED_YEAR, year + 2637)
            chinese.set(ChineseCalendar.MONTH, 0)
            chinese.set(ChineseCalendar.IS_LEAP_MONTH, 0)
            chinese.set(ChineseCalendar.DAY_OF_MONTH, 1)
            val newYear = GregorianCalendar(utc).apply { timeInMillis = chinese.timeInMillis }
            YEAR_TABLE[i] = (newYear.get(GregorianCalendar.YEAR) shl 9) or
                ((newYear.get(GregorianCalendar.MONTH) + 1) shl 5) or newYear.get(GregorianCalendar.DAY_OF_MONTH)
            var data = 0
            var leapMonth = 0
            var bit = 12
            while (bit >= 0) {
                if (chinese.get(ChineseCalendar.EXTENDED_YEAR) != year + 2637) break
                if (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1) leapMonth = chinese.get(ChineseCalendar.MONTH) + 1
                if (chinese.getActualMaximum(ChineseCalendar.DAY_OF_MONTH) == 30) data = data or (1 shl bit)
                chinese.add(ChineseCalendar.MONTH, 1)
                bit--
            }
            LUNAR_MONTH_DATA[i] = data or (leapMonth shl 13)
        }
    }

    /** 从 shift 位起取 length 位 */
    @JvmStatic
    fun extractBits(data: Int, length: Int, shift: Int): Int = (data shr shift) and ((1 shl length) - 1)

    /** 公历日期的日序数，两者之差即相隔天数 */
    @JvmStatic
    fun solarToDayNumber(year: Int, month: Int, day: Int): Long = LocalDate.of(year, month, day).toEpochDay()

    class SolarDate(private val year: Int, private val month: Int, private val day: Int) {
        fun getYear() = year
        fun getMonth() = month
        fun getDay() = day
    }

    class LunarDate {
        private var lunarYear = 0
        private var lunarMonth = 0
        private var lunarDay = 0
        private var leap = false

        val year: Int get() = lunarYear
        val month: Int get() = lunarMonth
        val day: Int get() = lunarDay
        val isLeap: Boolean get() = leap

        fun setYear(value: Int) { lunarYear = value }
        fun setMonth(value: Int) { lunarMonth = value }
        fun setDay(value: Int) { lunarDay = value }
        fun setLeap(value: Boolean) { leap = value }
    }
}
