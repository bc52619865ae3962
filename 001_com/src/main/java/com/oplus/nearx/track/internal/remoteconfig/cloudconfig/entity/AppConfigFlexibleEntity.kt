package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/** The app id's switches that its cloud config may turn at any time. */
@Keep
data class AppConfigFlexibleEntity(
    @FieldIndex(index = 1)
    var enableUploadTrack: Boolean = true
)
