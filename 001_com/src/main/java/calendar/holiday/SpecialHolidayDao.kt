/*
 * Access to the stored holiday rows: bulk insert, delete all, read all, and the stored version,
 * which may be null.
 */
package calendar.holiday

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry

/**
 * 法定节假日表（special_holiday）：云端下发的节假日整体替换写入
 */
interface SpecialHolidayDao {
    fun insertAll(holidays: List<SpecialHolidayEntry>): LongArray

    fun deleteAll(): Int

    fun getAll(): ArrayList<SpecialHolidayEntry>

    fun getVersion(): Int?
}
