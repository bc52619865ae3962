package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * One app id's upload and balance settings from its cloud config; RemoteAppConfigManager keeps each
 * value inside its range. Times are in ms.
 */
@Keep
data class AppConfigEntity(
    @FieldIndex(index = 1)
    var uploadIntervalCount: Int = 100,
    @FieldIndex(index = 2)
    var uploadIntervalTime: Long = 120000L,
    @FieldIndex(index = 3)
    var hashUploadIntervalCount: Int = 100,
    @FieldIndex(index = 4)
    var hashTimeFrom: Long = 3600000L,
    @FieldIndex(index = 5)
    var hashTimeUntil: Long = 7200000L,
    @FieldIndex(index = 6)
    var balanceSwitch: Boolean = true,
    @FieldIndex(index = 7)
    var balanceIntervalTime: Long = 3600000L,
    @FieldIndex(index = 8)
    var balanceFlushIntervalTime: Long = 604800000L,
    @FieldIndex(index = 9)
    var balanceHeadSwitch: Long = 0L,
    @FieldIndex(index = 10)
    var enableHLog: Boolean = false,
    @FieldIndex(index = 11)
    var disableNetConnectedFlush: Boolean = false
)
