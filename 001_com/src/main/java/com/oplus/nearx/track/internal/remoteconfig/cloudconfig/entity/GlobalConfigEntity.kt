package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * The track SDK's global config row: the backup hosts of business, technical and balance uploads
 * and the NTP server. Missing fields default to an empty string.
 */
@Keep
data class GlobalConfigEntity(
    @FieldIndex(index = 1)
    val bizBackupDomain: String = "",
    @FieldIndex(index = 2)
    val techBackupDomain: String = "",
    @FieldIndex(index = 3)
    val balanceBackupDomain: String = "",
    @FieldIndex(index = 4)
    val ntpServerAddress: String = ""
)
