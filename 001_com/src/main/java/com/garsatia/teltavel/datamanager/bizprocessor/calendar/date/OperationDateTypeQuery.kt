/*
 * Builds the operation date types that apply today. OTHER is always included, and BIRTHDAY is
 * added when the value stored under the "birthday" setting has today's month and day. This is a
 * suspend function that reads the setting through SettingsStore. A missing or empty setting
 * returns OTHER alone.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import com.garsatia.teltavel.operation.remote.OperationDateType
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import prefs.SettingsStore
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object OperationDateTypeQuery {
    private const val TAG = "DateManager"

    /**
     * Collects the operation date types that match today.
     *
     * @return array of matched date types; BIRTHDAY is added when today is the stored birthday
     */
    @JvmStatic
    suspend fun getQueryOperationDateType(): Array<String> {
        // OTHER is always first. Appending BIRTHDAY replaces the array with a longer copy.
        var typeList = arrayOf(OperationDateType.OTHER.value)
        SettingsStore.getString("birthday")
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                val date = LocalDate.now()
                // The stored value must use the yyyy-MM-dd form. Any other text makes parse throw
                // DateTimeParseException, which this method does not catch.
                val birthdayDate = LocalDate.parse(it, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                LogUtils.debug(TAG
                ) { "getQueryOperationDateType birthdayDate:$birthdayDate, curData:$date" }
                // Only month and day are compared, so a 1990-03-15 birthday matches every 15
                // March, and a 29 February birthday matches only in leap years.
                if (birthdayDate.monthValue == date.monthValue
                    && birthdayDate.dayOfMonth == date.dayOfMonth
                ) {
                    typeList += OperationDateType.BIRTHDAY.value
                }
            }

        return typeList
    }
}
