/*
 * Loads the bundled holiday list with its version. Only when that version is greater than the
 * stored one does it replace the stored rows inside one database transaction. Any exception is
 * logged.
 */
package calendar.holiday

import app.log.AppLogger
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.HolidayDatabase
import com.oplus.ums.common.env.UmsEnv

/**
 * 首次使用节假日数据时，内置的 calendar_special_holiday.xml 比库中已存的版本新则写入库
 */
class SpecialHolidayFileListener : Runnable {
    override fun run() {
        runCatching {
            // This return leaves run when nothing is bundled; first is the bundled version.
            val holidays = SpecialHolidayParser.loadBundledHolidays() ?: return
            val db = HolidayDatabase.getInstance(UmsEnv.applicationContext)
            val dao = db.getSpecialHolidayDao()
            // A null stored version counts as 0, so any positive bundled version is written.
            if (holidays.first > (dao.getVersion() ?: 0)) {
                db.runInTransaction(ReplaceHolidaysTask(dao, holidays))
            }
        }.onFailure {
            AppLogger.e("DateUpdater", "load bundled holidays failed: ${it.message}")
        }
    }
}
