package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import com.heytap.baselib.database.annotation.Index

/**
 * Hash WIFI事件实体类
 */
@Keep
@Entity(tableName = "event_hash_wifi", indices = [Index("event_time")], addedVersion = 4)
data class TrackEventHashWifi(
    override var _id: Long = 0L,
    @Column
    override var data: String = "",
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    override val netType: Int = EventNetType.NET_TYPE_WIFI.value(),
    override val isRealTime: Boolean = false,
    override val uploadType: Int = UploadType.HASH.value(),
    @Column
    override val encryptType: Int = 0,
    @Column(dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value(),
    @Column(addedVersion = 5, dbColumnName = "event_cache_status", defaultValue = "1")
    override val eventCacheStatus: Int = 0
) : TrackEventEntity
