package com.oplus.nearx.track

import com.oplus.nearx.track.internal.storage.db.TrackDbManager

/**
 * The track SDK's instance for one app id; [com.oplus.nearx.track.internal.common.content.ContextManager]
 * hands out one per app id.
 */
class TrackApi(val appId: Long) {

    /** the size in bytes at which the app's event database counts as full and drops its oldest events */
    @Volatile
    var maxDatabaseSize: Long = DEFAULT_MAX_DATABASE_SIZE

    private val trackDbManager by lazy { TrackDbManager(appId) }

    /** the app id's event and balance databases */
    fun apiTrack(): TrackDbManager = trackDbManager

    companion object {
        const val DEFAULT_MAX_DATABASE_SIZE = 30L * 1024 * 1024
    }
}
