/*
 * Deletes every special-holiday row through dao, then inserts the entry list held in the second
 * half of holidays.
 */
package calendar.holiday

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry

class ReplaceHolidaysTask(
    @JvmField val dao: SpecialHolidayDao,
    @JvmField val holidays: Pair<Int, List<SpecialHolidayEntry>>,
) : Runnable {

    override fun run() {
        dao.deleteAll()
        dao.insertAll(holidays.second)
    }
}
