package com.oplus.garsatia.ums.headset

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.provider.Settings
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.garsatia.ums.headset.frontplay.FrontVoiceVerifier
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.garsatia.ums.headset.xiaobutts.HeadsetSettingManager
import com.oplus.garsatia.ums.headset.xiaobutts.ParseSettingConfigTask
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import garsatia.app.SeedlingCard
import garsatia.app.bean.CardCategory
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.client.GarsatiaClient
import garsatia.decision.ServiceInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The headset service that the card host starts and binds (action com.oplus.ums.BIND_HEADSET_SERVICE)
 * while the UMS's "key_start_headset_service" setting is 1: it shows the headset entrance's decided
 * services as seedling cards and speaks their voice content through the speak controller.
 */
class HeadsetService : Service() {

    var garsatiaClient: GarsatiaClient? = null

    /** The decided services whose cards are shown, and the cards by service instance id. */
    val serviceInfos = mutableListOf<ServiceInfo>()
    val seedlingCards = mutableListOf<Pair<String?, SeedlingCard>>()
    val headsetCallback = ServiceListChangeObserver(this)

    /** The next card's id. */
    var state = 0

    /** The scene service's isSupportUmsSpeak flag, read once. */
    var speakAllowed: Boolean? = null

    /** Whether the speak controller's engine is ready. */
    @JvmField
    var initialized = false

    /** The last spoken content of each service instance: text, data create time, time stamp. */
    var activeSessions = ConcurrentHashMap<String, Triple<String, Long, Long>>()

    @JvmField
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_RETRY_INIT_SPEAK -> SpeakController.getInstance(this@HeadsetService)
                    .init(SpeakControllerListener(this@HeadsetService, true))
                MSG_SPEAK_READY -> ThreadPools.execute(FrontVoiceVerifier())
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.i(TAG, "onCreate")
        SharedPrefsUtils.get<String?>(this, KEY_SPEECH_CACHE, null)?.let { json ->
            runCatching { parseTripleMap(json) }.onSuccess { activeSessions = it }
        }
        contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(KEY_TIMBRE_INFO), false, HeadsetSettingManager.settingObserver
        )
        ThreadPools.execute(ParseSettingConfigTask())
        SpeakController.getInstance(this).init(SpeakControllerListener(this, false))
        val config = Configuration.Builder()
            .entrance(Entrance.HEADSET)
            .supportedCardCategory(listOf(CardCategory.SEEDLING))
            .shouldPreInitSeedlingPlugin(true)
            .build()
        // the client is kept before its init, whose callback may register the decision observer at once
        garsatiaClient = GarsatiaClient()
        garsatiaClient?.init(this, config, SdkInitCallback(this))
    }

    override fun onBind(intent: Intent?): IBinder = HeadsetInterfaceStub()

    override fun onDestroy() {
        LogUtils2.i(TAG, "onDestroy")
        handler.removeCallbacksAndMessages(null)
        contentResolver.unregisterContentObserver(HeadsetSettingManager.settingObserver)
        garsatiaClient?.getServiceDecision()?.unregisterMultiInstanceListCallback(headsetCallback)
        seedlingCards.forEach {
            it.second.onDestroy()
            it.second.release()
        }
        seedlingCards.clear()
        serviceInfos.clear()
        SpeakController.getInstance(this).stopAll()
        super.onDestroy()
    }

    /** The subdomain of a service in the decided list, as its prompt tone's category. */
    fun getSubdomainInCache(serviceId: String): String? =
        serviceInfos.firstOrNull { it.serviceId == serviceId }?.subdomain

    companion object {
        private const val TAG = "HeadsetService"
        const val MSG_RETRY_INIT_SPEAK = 1002
        const val MSG_SPEAK_READY = 2001
        private const val KEY_TIMBRE_INFO = "key_speech_assist_timbre_info"
        const val KEY_SPEECH_CACHE = "headset_speech_content_cache"
    }
}

/** The key of a service instance's spoken content. */
fun generateServiceAndInstanceId(serviceId: String, serviceInstanceId: String?): String =
    "${serviceId}_$serviceInstanceId"

/** Stores the spoken contents in the background, for the next start of the service. */
fun saveSpeechMapCache(map: ConcurrentHashMap<String, Triple<String, Long, Long>>) {
    ThreadPools.execute(SpeechCacheSaver(map))
}
