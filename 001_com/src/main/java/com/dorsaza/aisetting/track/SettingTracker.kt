/*
 * Uploads two business events for the AI settings screen: one with no fields each time it shows,
 * and one per entry click with the entry's title and id as text.
 */
package com.dorsaza.aisetting.track

import android.content.Context
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil

/**
 * The AI settings screen's tracking: its showing and each entry opened from it.
 */
object SettingTracker {
    private const val EVENT_PAGE_SHOW = "ai_setting_page_show"
    private const val EVENT_SETTING_CLICK = "ai_setting_click"

    fun reportPageShow(context: Context) {
        TrackUtil.uploadBusinessEvent(context, EVENT_PAGE_SHOW, emptyMap())
    }

    fun trackSettingClick(title: String?, id: Int?) {
        // A null title or id is sent as an empty string, so both keys are always present.
        TrackUtil.uploadBusinessEvent(
            UmsEnv.getApplicationContext(), EVENT_SETTING_CLICK,
            mapOf("title" to title.orEmpty(), "id" to id?.toString().orEmpty())
        )
    }
}
