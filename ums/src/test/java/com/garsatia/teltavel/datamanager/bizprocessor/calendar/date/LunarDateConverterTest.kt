/*
 * Checks LunarDateConverter.toLunarDate around a new-year boundary and a leap month. Each case
 * reduces the result to year, month, day and a 0/1 leap flag.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class LunarDateConverterTest {

    private fun lunar(date: String) = LunarDateConverter.toLunarDate(LocalDate.parse(date)).let {
        listOf(it.year, it.month, it.day, if (it.isLeap) 1 else 0)
    }

    @Test
    fun aDateBeforeLunarNewYearBelongsToThePreviousLunarYear() {
        // 2024-02-10 maps to lunar 1/1 of 2024, while the day before is 12/30 of 2023, so the
        // lunar year changes on the new-year day.
        assertEquals(listOf(2024, 1, 1, 0), lunar("2024-02-10"))
        assertEquals(listOf(2023, 12, 30, 0), lunar("2024-02-09"))
    }

    @Test
    fun aDateInALeapMonthIsMarkedLeap() {
        // 2023-03-22 is day 1 of the leap second month, flagged 1. The day before is day 30 of the
        // ordinary second month, flagged 0.
        assertEquals(listOf(2023, 2, 1, 1), lunar("2023-03-22"))
        assertEquals(listOf(2023, 2, 30, 0), lunar("2023-03-21"))
    }
}
