package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * A black-list entry of one event ("eventType_eventId"): the keys stripped from it (a JSON array),
 * or the whole event when there are none, for the operators listed, or for all when none are.
 */
@Keep
data class EventBlackEntity(
    @FieldIndex(index = 1)
    val eventType: String = "",
    @FieldIndex(index = 2)
    val eventId: String = "",
    @FieldIndex(index = 3)
    val blackKey: String = "",
    @FieldIndex(index = 4)
    val operationBlackList: String? = ""
)
