package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * How one event ("eventType_eventId") is tracked: its track, upload and data type, head switch
 * bits, sample intervals, the network it may be uploaded on ("WIFI" or any) and its DCC bits.
 */
@Keep
data class EventRuleEntity(
    @FieldIndex(index = 1)
    val eventType: String = "",
    @FieldIndex(index = 2)
    val eventId: String = "",
    @FieldIndex(index = 3)
    val trackType: Int = 0,
    @FieldIndex(index = 4)
    val uploadType: Int = 1,
    @FieldIndex(index = 5)
    val dataType: Int = 1,
    @FieldIndex(index = 6)
    val headSwitch: Long = 0L,
    @FieldIndex(index = 7)
    val samplingIntervals: String = "",
    @FieldIndex(index = 8)
    val acceptNetType: String = "",
    @FieldIndex(index = 9)
    val bitMapConfig: Long = 0L
)
