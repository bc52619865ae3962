package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import org.json.JSONObject

/**
 * One app id that used the SDK on this device, with when it was first and last seen.
 */
@Keep
@Entity(tableName = "app_ids")
data class AppIds(
    var _id: Long = 0,
    @Column(dbColumnName = "app_id")
    var appId: Long = 0,
    @Column(dbColumnName = "create_time")
    var createTime: Long = 0,
    @Column(dbColumnName = "update_time")
    var updateTime: Long = 0
) {
    companion object {
        @JvmStatic
        fun toJson(appIds: AppIds): JSONObject = JSONObject().apply {
            put("_id", appIds._id)
            put("appId", appIds.appId)
            put("createTime", appIds.createTime)
            put("updateTime", appIds.updateTime)
        }
    }
}
