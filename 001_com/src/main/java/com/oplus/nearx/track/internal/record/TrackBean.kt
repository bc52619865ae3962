package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * One tracked event on its way to the store: its group, id, time and properties (event_info, a JSON
 * object), and what its event rule sets: how and over which network it is uploaded, its data type,
 * track type, head switch, cache status and sample intervals.
 */
data class TrackBean(
    var event_group: String = "",
    var event_id: String = "",
    var event_time: Long = 0L,
    var event_info: String = "",
    var isATrackAtTop: Boolean = false,
    var isFirstRequestEventRule: Boolean = false,
    var track_type: Int = 0,
    var upload_type: Int = UploadType.TIMING.value,
    var data_type: Int = DataType.BIZ.value,
    var event_net_type: EventNetType = EventNetType.NET_TYPE_ALL_NET,
    var head_switch: Int = 0,
    var event_cache_status: Int = 0,
    var event_sample_intervals: String = ""
) {
    fun is_realtime(): Boolean = upload_type == UploadType.REALTIME.value
}
