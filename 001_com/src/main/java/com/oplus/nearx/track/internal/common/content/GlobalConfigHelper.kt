package com.oplus.nearx.track.internal.common.content

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil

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

    /** this process uploads (the same as [enableUploadProcess]) */
    val isUpload: Boolean get() = enableUploadProcess

    var databaseNamePrefix: String = ""

    var preferencePrefix: String = ""

    @JvmField
    var enabled: Boolean = true

    @JvmField
    var debugEnabled: Boolean = false

    /** the environment of the cloud configs */
    @Volatile
    var env: TrackEnv = TrackEnv.RELEASE

    /** the cloud configs also take the gateway's update notices */
    var gatewayUpdateEnabled: Boolean = false

    /** the region the SDK was initialised for; empty takes the device's */
    @Volatile
    var regionCode: String = ""

    /** events are reported by hand: the first-request flag is the app id's, not its preferences' */
    @Volatile
    var manualReportEvent: Boolean = false

    /** the SDK's background work (the DCC forwarding) */
    val executor: ExecutorService by lazy { Executors.newCachedThreadPool { Thread(it, "track_executor").apply { isDaemon = true } } }

    /** the SDK's global config */
    val configProvider get() = RemoteGlobalConfigManager

    fun getRegion(): String = regionCode.ifEmpty { PhoneMsgUtil.regionMark }
}

/** The cloud configs' environment: the release servers or the test ones. */
enum class TrackEnv {
    RELEASE,
    TEST
}
