package com.oplus.nearx.track.internal.storage.db.app.track.entity

/**
 * One stored event; each table holds the events of one upload type and network type.
 */
interface TrackEventEntity {
    var _id: Long
    var data: String
    var eventTime: Long
    val netType: Int
    val isRealTime: Boolean
    val uploadType: Int
    val encryptType: Int
    val dataType: Int
    val eventCacheStatus: Int
}
