/*
 * Defines the fixed set of switch categories, each pairing a numeric id with string resource ids
 * for its display name and description, which are resolved against a Context only when asked for.
 */
package com.garsatia.teltavel.settings.data

import android.content.Context
import androidx.annotation.Keep
import com.oplus.pantanal.ums.R

@Keep
enum class ValteVexCategory(
    val id: Int,
    val nameResId: Int,
    val descResId: Int,
) {
    WEATHER_TRAVEL(
        0,
        R.string.brief_switch_category_weather_travel_1,
        -1
    ),
    SCHEDULE_TASKS(
        1,
        R.string.brief_switch_category_schedule_tasks,
        -1
    ),
    SPORTS_HEALTH(
        2,
        R.string.brief_switch_category_sports_health,
        -1
    ),
    DEVICE_HEALTH(
        3,
        R.string.brief_switch_category_device_health,
        -1
    ),
    NEWS(
        4,
        R.string.brief_switch_category_news,
        -1
    ),
    MORE(
        5,
        R.string.brief_switch_category_more,
        -1
    );

    fun getName(context: Context) = context.getString(nameResId)

    /**
     * A descResId of -1, which every entry uses, gives an empty string without any resource
     * lookup.
     */
    fun getDesc(context: Context) = if (descResId == -1) "" else context.getString(descResId)

    @Keep
    companion object {

        // Scans the entries in order; an id that matches none, such as 6, returns null.
        fun findById(id: Int): ValteVexCategory? {
            return entries.find {
                it.id == id
            }
        }
    }
}
