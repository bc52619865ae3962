package com.oplus.nearx.track

/**
 * The track SDK's instance for one app id; [com.oplus.nearx.track.internal.common.content.ContextManager]
 * hands out one per app id.
 */
class TrackApi(val appId: Long) {

    /** the size in bytes at which the app's event database counts as full and drops its oldest events */
    @Volatile
    var maxDatabaseSize: Long = DEFAULT_MAX_DATABASE_SIZE

    companion object {
        const val DEFAULT_MAX_DATABASE_SIZE = 30L * 1024 * 1024
    }
}
