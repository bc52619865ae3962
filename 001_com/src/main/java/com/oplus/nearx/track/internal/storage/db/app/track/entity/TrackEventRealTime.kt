package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * Events uploaded at once, on any network.
 */
@Keep
@Entity(tableName = "event_realtime", indices = [Index("event_time")], addedVersion = 1)
data class TrackEventRealTime(
    override var _id: Long = 0,
    @Column
    override var data: String = "",
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    override val netType: Int = EventNetType.NET_TYPE_ALL_NET.value(),
    override val isRealTime: Boolean = true,
    override val uploadType: Int = UploadType.REALTIME.value(),
    @Column(addedVersion = 3)
    override val encryptType: Int = 0,
    @Column(addedVersion = 4, dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value(),
    @Column(addedVersion = 5, dbColumnName = "event_cache_status", defaultValue = "1")
    override val eventCacheStatus: Int = 0
) : TrackEventEntity
