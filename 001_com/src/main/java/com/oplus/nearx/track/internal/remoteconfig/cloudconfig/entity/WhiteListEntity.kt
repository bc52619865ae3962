/*
 * Holds one whitelist record of five string fields, each tagged with its FieldIndex position and
 * defaulting to an empty string.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class WhiteListEntity(

    @FieldIndex(index = 1)
    val viewId: String = "",
    @FieldIndex(index = 2)
    val operationId: String = "",
    @FieldIndex(index = 3)
    val eventType: String = "",
    @FieldIndex(index = 4)
    val eventId: String = "",
    @FieldIndex(index = 5)
    val extend: String = ""
)
