package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import com.heytap.baselib.database.annotation.Index

/**
 * 存储结构
 *
 * @property _id Long ID
 * @property data String 埋点上传的数据
 * @property eventTime Long 事件时间戳
 * @property netType Int 网络类型
 * @property isRealTime Boolean 是否实时上传
 * @property uploadType Int 上传类型
 */
@Keep
@Entity(tableName = "event_all_net", indices = [Index("event_time")], addedVersion = 1)
data class TrackEventAllNet(
    override var _id: Long = 0,
    @Column
    override var data: String = "",
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    override val netType: Int = EventNetType.NET_TYPE_ALL_NET.value(),
    override val isRealTime: Boolean = false,
    override val uploadType: Int = UploadType.TIMING.value(),
    @Column(addedVersion = 3)
    override val encryptType: Int = 0,
    @Column(addedVersion = 4, dbColumnName = "data_type", defaultValue = "0")
    override val dataType: Int = DataType.BIZ.value(),
    @Column(addedVersion = 5, dbColumnName = "event_cache_status", defaultValue = "1")
    override val eventCacheStatus: Int = 0
) : TrackEventEntity
