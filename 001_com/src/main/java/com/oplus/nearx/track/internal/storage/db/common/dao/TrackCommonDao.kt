package com.oplus.nearx.track.internal.storage.db.common.dao

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/**
 * The data shared by all app ids: which app ids exist and their settings.
 */
interface TrackCommonDao {
    fun saveAppIds(appIds: AppIds)

    fun queryAppIds(): Array<Long>?

    fun saveAppConfig(appConfig: AppConfig)

    fun saveCustomHead(appConfig: AppConfig)

    fun queryAppConfig(appId: Long): AppConfig?
}
