package com.oplus.nearx.track.internal.common.content

import android.content.Context

/**
 * Settings shared by every app id of the track SDK, set when the SDK is initialised (or, for the
 * context, by the first SDK provider that starts before that).
 */
object GlobalConfigHelper {
    lateinit var context: Context

    /** true once the SDK was initialised with its settings */
    @Volatile
    var hasInit: Boolean = false

    /** each process keeps its own databases instead of going through the main process */
    var isMultiProcess: Boolean = false

    /** uploads run in this process; otherwise they are handed to the upload process's provider */
    var enableUploadProcess: Boolean = true

    var databaseNamePrefix: String = ""

    var preferencePrefix: String = ""

    @JvmField
    var enabled: Boolean = true

    @JvmField
    var debugEnabled: Boolean = false
}
