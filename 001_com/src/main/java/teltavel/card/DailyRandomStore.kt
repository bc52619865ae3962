package teltavel.card

import android.app.Application
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The top cards' layout of the day: one random pick in a range per card count and day, kept in the
 * preferences so that the brief shows the same layout all day.
 */
class DailyRandomStore(app: Application) {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private val prefs = app.getSharedPreferences("brief_daily_random", 0)

    fun pickDailyRandom(count: Int, day: String, range: IntRange): Int {
        val dayKey = "day_$count"
        val valueKey = "value_$count"
        val stored = prefs.getInt(valueKey, -1)
        if (prefs.getString(dayKey, null) == day && stored in range) {
            return stored
        }
        val picked = range.random()
        prefs.edit().putString(dayKey, day).putInt(valueKey, picked).apply()
        return picked
    }
}
