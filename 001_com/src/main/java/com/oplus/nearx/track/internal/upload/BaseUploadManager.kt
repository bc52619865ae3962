package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.record.TrackBean

/** How an app id's stored events are uploaded: by upload and data type, all at once, or one bean. */
interface BaseUploadManager {
    fun flush(uploadType: Int, dataType: Int)

    fun flushWithTrackBean(trackBean: TrackBean)

    fun uploadWithTrackBean(trackBean: TrackBean)

    fun flushAll()

    fun flushCache()

    fun flushBatch()

    fun flushChecked(count: Int, uploadType: Int, dataType: Int)
}
