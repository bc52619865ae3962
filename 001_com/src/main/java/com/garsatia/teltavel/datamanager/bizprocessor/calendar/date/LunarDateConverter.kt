/*
 * Converts a Gregorian LocalDate into a lunar date. It first finds the lunar year in
 * LunarCalendar.YEAR_TABLE, then counts the days from that year's stored solar start date and
 * removes whole months using the size bits in LUNAR_MONTH_DATA. Year, month and day are packed
 * into one Int so that a date can be compared with table entries directly. The chosen index also
 * selects the month data and gives the lunar year. Leap months are handled after the month count
 * by moving later months back by one.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.LunarCalendar.LunarDate
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.LunarCalendar.SolarDate
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

internal object LunarDateConverter {
    /**
     * Concurrent map from an Int key to a list of string pairs, so callers on different threads
     * can fill and read it without their own locking.
     */
    val noFixedDateHolidayCache = ConcurrentHashMap<Int, List<Pair<String, String>>>()
    val solarTermCache = ConcurrentHashMap<Int, List<Pair<String, String>>>()

    /**
     * 补零
     *
     * @param num 数字
     * @return 字符串
     */
    @JvmStatic
    fun formatTwoDigits(num: Int): String {
        val str = num.toString()
        // Only one-character results are padded, so 7 becomes "07" while 12 stays "12".
        return if (str.length == 1) "0$str" else str
    }

    /**
     * 阳历转农历的核心方法
     *
     * @param gregorianDate 阳历日期对象
     * @return 生成的农历日期对象
     */
    @JvmStatic
    fun toLunarDate(gregorianDate: LocalDate): LunarDate {
        // 提取阳历的年月日
        val solarYear = gregorianDate.year
        val solarMonth = gregorianDate.monthValue
        val solarDay = gregorianDate.dayOfMonth

        // 将阳历日期封装为阳历对象
        val inputSolarDate = SolarDate(solarYear, solarMonth, solarDay)
        // 创建用于存储转换结果农历日期对象
        val outputLunarDate = LunarDate()

        // 计算当前阳历年份在数据表中的索引
        var tableIndex = inputSolarDate.getYear() - LunarCalendar.YEAR_TABLE[0]

        // 计算当前阳历日期对应的整型标识 (用于和表中的标识进行大小比较)
        // 逻辑：年份左移 9 位，月份左移 5 位
        val currentDateFlag = (inputSolarDate.getYear() shl 9) or
                (inputSolarDate.getMonth() shl 5) or
                // Example: 2024-02-10 packs to 2024*512 + 2*32 + 10 = 1036362. The day uses the
                // low 5 bits and the month the next 4, so for real dates a later date always gives
                // a larger value.
                inputSolarDate.getDay()

        // 判断当前日期是否早于表中该年的起始日期
        // 如果是，说明农历年份其实还在前一年，需要将索引减 1
        if (LunarCalendar.YEAR_TABLE[tableIndex] > currentDateFlag) {
            // The date falls before the start of that lunar year, so it belongs to the previous
            // lunar year. The baseline date and month data below are then read from the earlier
            // entry.
            tableIndex--
        }

        // 根据索引获取对应的阳历起始信息
        val baselineSolarInfo = LunarCalendar.YEAR_TABLE[tableIndex]
        // 从位域中解码提取出阳历基准日期的年、月、日
        val baselineSolarYear = LunarCalendar.extractBits(baselineSolarInfo, 12, 9)
        // The widths and offsets mirror the packing of currentDateFlag: 12 bits from offset 9 for
        // the year, 4 from offset 5 for the month and 5 from offset 0 for the day.
        val baselineSolarMonth = LunarCalendar.extractBits(baselineSolarInfo, 4, 5)
        val baselineSolarDay = LunarCalendar.extractBits(baselineSolarInfo, 5, 0)

        // 将两个日期转换为长整型的距离天数
        val distinctDayNumber = LunarCalendar.solarToDayNumber(solarYear, solarMonth, solarDay)
        // Both dates go through the same day-number conversion, so only their difference matters.
        val baselineDayNumber = LunarCalendar.solarToDayNumber(baselineSolarYear, baselineSolarMonth, baselineSolarDay)

        // 计算目标日期与基准日期之间的相差天数
        var dayOffset = distinctDayNumber - baselineDayNumber

        // 提取该年份对应的月份信息 (包括各月的大小月标识和闰月信息)
        val monthInfoFlag = LunarCalendar.LUNAR_MONTH_DATA[tableIndex]

        // 提取闰月所在的月份 (0表示不闰月，其他数字表示闰几月)
        val leapMonth = LunarCalendar.extractBits(monthInfoFlag, 4, 13)
        // 推算真实的农历年份
        val realLunarYear = tableIndex + LunarCalendar.YEAR_TABLE[0]

        // 相差天数加 1，准备进行月份拆解
        dayOffset += 1

        // 初始化从正月开始计算
        var finalLunarMonth = 1

        // 遍历一年中的月份（最多13个，含闰月），扣除每一个月的天数，看天数还能支持到哪个月
        for (monthIndex in 0..12) {
            // 判断当前月份是大月还是小月 (大月30天，小月29天)
            val daysInThisMonth = (if (LunarCalendar.extractBits(monthInfoFlag, 1, 12 - monthIndex) == 1) 30 else 29).toLong()

            // 如果剩下的天数小于等于当前这个月，说明已经找到月份了
            if (dayOffset <= daysInThisMonth) {
                // Month index 0 reads bit 12 and index 12 reads bit 0. Example: an offset of 45
                // with a 30-day first month moves on with 15 left; that fits a 29-day second
                // month, giving month 2, day 15.
                break
            }

            // 如果还没找到月份，那就向后走一个月
            finalLunarMonth++
            // 并且从总天数里面扣除当前这个完整月的天数
            dayOffset -= daysInThisMonth
        }

        // 剩下的天数就是农历的天
        val finalLunarDay = dayOffset.toInt()

        // 开始设置最终生成的农历结果对象
        outputLunarDate.setYear(realLunarYear)
        outputLunarDate.setMonth(finalLunarMonth)
        // The leap flag stays false unless the counted month is the one right after the leap
        // month.
        outputLunarDate.setLeap(false)

        // 处理闰月逻辑：如果存在闰月，且当前计算出的月份大于闰月
        if (leapMonth != 0 && finalLunarMonth > leapMonth) {
            // Counted months past leapMonth include the inserted month, so each is moved back by
            // one. Months up to leapMonth keep their count.
            outputLunarDate.setMonth(finalLunarMonth - 1) // 先将月份减 1 以抵消闰月带来的多余月份计数
            // 如果当前月份正好是闰月所在的月，则标记为闰月
            if (finalLunarMonth == (leapMonth + 1)) {
                // Example: with leapMonth 4, a count of 5 becomes leap month 4, while a count of 6
                // becomes ordinary month 5.
                outputLunarDate.setLeap(true)
            }
        }

        // 设置农历的天
        outputLunarDate.setDay(finalLunarDay)

        // 返回转换计算完毕的农历日期
        return outputLunarDate
    }
}
