package com.oplus.nearx.track

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.oplus.nearx.track.internal.balance.TrackBalanceManager
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.content.TrackEnv
import com.oplus.nearx.track.internal.record.EventBalanceRecorder
import com.oplus.nearx.track.internal.record.RecordCounter
import com.oplus.nearx.track.internal.record.RecordHolder
import com.oplus.nearx.track.internal.record.TrackEventTask
import com.oplus.nearx.track.internal.remoteconfig.RemoteAppConfigManager
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.upload.BaseUploadManager
import com.oplus.nearx.track.internal.upload.TrackUploadManager
import java.util.UUID
import org.json.JSONObject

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

    /** the app id's key and secret, which sign and encrypt its uploads */
    val configHelper = ConfigHelper()

    /** true once [init] ran */
    @Volatile
    var isInit: Boolean = false

    /** the app id has had no event rules from its cloud config yet */
    @Volatile
    var isFirstRequestEventRule: Boolean = true

    /** the client id that the app sets for its events' heads, and its user's id */
    @Volatile
    var customClientId: String = ""

    @Volatile
    var userId: String = ""

    /** events may carry the client id kept in the app id's preferences (read once into [clientId]) */
    @Volatile
    var enableClientId: Boolean = false

    @Volatile
    var clientId: String? = null

    /** the app id's cloud configs */
    val remoteConfigManager: RemoteAppConfigManager by lazy { RemoteAppConfigManager(handler, appId) }

    /** the app id's per-minute counts of created and uploaded events, and their upload */
    val balanceManager: TrackBalanceManager by lazy {
        TrackBalanceManager(appId, trackDbManager.getBalanceDao(), remoteConfigManager)
    }

    /** the app id's key of its stored events, made once and kept in its preferences */
    val secretManager = SecretManager()

    private val uploadManager: TrackUploadManager by lazy {
        TrackUploadManager(appId, trackDbManager.getTrackDao(), remoteConfigManager)
    }

    /** the app id's uploads of its stored events */
    fun getUploadManager(): BaseUploadManager = uploadManager

    /** the running count of the app id's stored events */
    val recordHolder = RecordHolder()

    /** the app id's record threads, which store its events and count them in its balance */
    val recorder: Lazy<EventBalanceRecorder> = lazy {
        EventBalanceRecorder(appId, trackDbManager.getTrackDao(), remoteConfigManager).also {
            recordHolder.store = RecordCounter(it.trackEventDao)
        }
    }

    /**
     * Records one event of the app id: filtered by its event rules and black list, stored, and
     * uploaded at once (realtime events) or once the app's upload interval passed.
     */
    fun track(eventGroup: String, eventId: String, properties: JSONObject) {
        val recorder = recorder.value
        recorder.primaryExecutor.execute(TrackEventTask(recorder, properties, eventGroup, eventId) { bean, count, stored, isRealTime, _ ->
            if (bean == null || !stored) return@TrackEventTask
            if (isRealTime) {
                uploadManager.flush(UploadType.REALTIME.value, bean.data_type)
            } else {
                uploadManager.flushChecked(count, bean.upload_type, bean.data_type)
            }
        })
    }

    /** Starts the app id with its key and secret: its cloud configs are fetched from then on. */
    fun init(appKey: String, appSecret: String) {
        configHelper.appKey = appKey
        configHelper.appSecret = appSecret
        if (isInit) return
        isInit = true
        runCatching { TrackCommonDbManager.commonDao.saveAppIds(AppIds(appId = appId)) }
        remoteConfigManager.callback = TrackApiInitClosure1x1(this)
        remoteConfigManager.init(GlobalConfigHelper.env == TrackEnv.TEST)
    }

    inner class SecretManager {
        @Volatile
        private var key: String? = null

        fun getAesKey(): String = key ?: synchronized(this) {
            key ?: SharePreferenceHelper.getPreferenceById(appId).let { store ->
                store.getString("aes_key", null) ?: UUID.randomUUID().toString().replace("-", "").take(16)
                    .also { store.putString(it, "aes_key") }
            }.also { key = it }
        }
    }

    class ConfigHelper {
        @Volatile
        internal var appKey: String = ""

        @Volatile
        internal var appSecret: String = ""

        fun getAppKey(): String = appKey

        fun getAppSecret(): String = appSecret
    }

    companion object {
        const val DEFAULT_MAX_DATABASE_SIZE = 30L * 1024 * 1024

        /** Starts the SDK in this process, in [env]; each app id then starts with [init]. */
        @JvmStatic
        fun staticInit(context: Context, env: TrackEnv) {
            GlobalConfigHelper.context = context.applicationContext
            GlobalConfigHelper.env = env
            GlobalConfigHelper.hasInit = true
        }

        /** the SDK's own thread, on which the delayed config checks run */
        @JvmField
        val handler: Handler = Handler(HandlerThread("track_handler").apply { start() }.looper)

        /** every app id was flushed once the global config came */
        @JvmField
        @Volatile
        var hasFlushAll: Boolean = false
    }
}
