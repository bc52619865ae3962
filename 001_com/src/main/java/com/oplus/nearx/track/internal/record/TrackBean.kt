package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import org.json.JSONObject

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
    var isATrackAtTop: Int = 0,
    var isFirstRequestEventRule: Int = 0,
    var track_type: Int = 0,
    var upload_type: Int = UploadType.TIMING.value,
    var data_type: Int = DataType.BIZ.value,
    var event_net_type: EventNetType = EventNetType.NET_TYPE_ALL_NET,
    var head_switch: Long = 0L,
    var event_cache_status: Int = 0,
    var event_sample_intervals: String = "",
    var event_access: String = ""
) {
    fun is_realtime(): Boolean = upload_type == UploadType.REALTIME.value

    companion object {
        /** the body key of a bean field, e.g. "\$event_id" */
        @JvmStatic
        fun getFieldKey(name: String): String = "\$" + name

        /** the event's body as it is uploaded: its group, id, time and properties */
        @JvmStatic
        fun toJsonObject(bean: TrackBean): JSONObject = JSONObject().apply {
            put("\$event_group", bean.event_group)
            put("\$event_id", bean.event_id)
            put("\$event_time", bean.event_time)
            put("\$event_info", if (bean.event_info.isEmpty()) JSONObject() else JSONObject(bean.event_info))
        }
    }
}
