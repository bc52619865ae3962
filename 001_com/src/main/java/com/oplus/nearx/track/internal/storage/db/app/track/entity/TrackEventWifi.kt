package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * Timed events that wait for wifi.
 */
@Keep
@Entity(tableName = "event_wifi", indices = [Index("event_time")], addedVersion = 1)
data class TrackEventWifi(
    override var _id: Long = 0,
    @Column
    override var data: String = "",
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    override val netType: Int = EventNetType.NET_TYPE_WIFI.value(),
    override val isRealTime: Boolean = false,
    override val uploadType: Int = UploadType.TIMING.value(),
    @Column(addedVersion = 3)
    override val encryptType: Int = 0,
    @Column(addedVersion = 4, dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value(),
    @Column(addedVersion = 5, dbColumnName = "event_cache_status", defaultValue = "1")
    override val eventCacheStatus: Int = 0
) : TrackEventEntity
