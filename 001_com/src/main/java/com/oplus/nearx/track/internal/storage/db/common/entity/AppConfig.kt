package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import org.json.JSONObject

/**
 * The settings of one app id: its channel and the custom head added to its events.
 */
@Keep
@Entity(tableName = "app_config")
data class AppConfig(
    var _id: Long = 0,
    @Column(dbColumnName = "app_id")
    var appId: Long = 0,
    @Column(dbColumnName = "custom_head")
    var customHead: String = "",
    @Column
    var channel: String = ""
) {
    companion object {
        @JvmStatic
        fun toJson(appConfig: AppConfig): JSONObject = JSONObject().apply {
            put("_id", appConfig._id)
            put("appId", appConfig.appId)
            put("customHead", appConfig.customHead)
            put("channel", appConfig.channel)
        }

        /**
         * Null when the text is not a JSON object.
         */
        @JvmStatic
        fun fromJson(json: String): AppConfig? = runCatching {
            JSONObject(json).run {
                AppConfig(optLong("_id"), optLong("appId"), optString("customHead"), optString("channel"))
            }
        }.getOrNull()
    }
}
