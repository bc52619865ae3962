/*
 * Groups a data version with two lists of holiday entries, data_cn and data_tw.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import androidx.annotation.Keep

@Keep
data class SpecialHolidayData(
    val version: Int,
    val data_cn: List<SpecialHolidayEntry>,
    val data_tw: List<SpecialHolidayEntry>
)
