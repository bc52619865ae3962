package com.oplus.garsatia.ums.cardservice.statistics

import android.content.Context
import android.os.Handler
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.statistics.CardTrackLazyFactory
import com.oplus.pantanal.ums.cardservice.statistics.TechTrackUploader
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import java.util.concurrent.ConcurrentHashMap

/**
 * The card channel track: for each card (by its identity key) the time of each step of its channel
 * (observe, establish, load, update, dispose: the event codes its callers pass) and of each step of a
 * host action (by its life circle), uploaded as one tech event when the card's first data or its
 * error is reported.
 */
object CardStatistics {
    private const val TAG = "CardStatistics"

    @JvmField
    val handler: Lazy<Handler> = lazy { CardTrackLazyFactory(0).invoke() as Handler }

    /** widget code -> whether its first data was reported; false from the card's observe on. */
    @JvmField
    val dataReportedMap = HashMap<String, Boolean>()

    private val tracks = ConcurrentHashMap<String, ChannelTrack>()

    private class ChannelTrack(val serviceId: String?) {
        val events = LinkedHashMap<Int, Long>()
        val steps = LinkedHashMap<String, MutableList<Int>>()

        @Synchronized
        override fun toString(): String = "serviceId=$serviceId, events=$events, steps=$steps"
    }

    @JvmStatic
    fun createCardChannelTrack(identify: CardIdentify, serviceId: String?) {
        val key = identify.toIdentityKey()
        tracks[key] = ChannelTrack(serviceId)
        synchronized(dataReportedMap) { dataReportedMap[key] = false }
    }

    @JvmStatic
    fun getChannelTrack(identify: CardIdentify): String? = tracks[identify.toIdentityKey()]?.toString()

    /** Records event [code] of the card [key] at [time] (now when null). */
    @JvmStatic
    fun recordEvent(code: Int, time: Long?, key: String) {
        val track = tracks[key] ?: return
        synchronized(track) { track.events[code] = time ?: System.currentTimeMillis() }
    }

    /** Records that the host action [lifeCircle] of the card reached [step]. */
    @JvmStatic
    fun recordCardStep(identify: CardIdentify, lifeCircle: String, step: Int, context: Context? = null) {
        val track = tracks[identify.toIdentityKey()] ?: return
        synchronized(track) { track.steps.getOrPut(lifeCircle) { ArrayList() }.add(step) }
    }

    /**
     * A card asked for with no card config: its host's publish configuration has not come. Records it
     * and returns the line to log.
     */
    @JvmStatic
    fun recordIfPublishConfigurationNotUpload(identify: CardIdentify): String? {
        val key = identify.toIdentityKey()
        val track = tracks[key] ?: return null
        recordEvent(CODE_NO_CONFIG, null, key)
        return "${identify.toDisplayName()} no card config, publish configuration not uploaded: $track"
    }

    @JvmStatic
    fun removeHandlerMessage(key: String) {
        handler.value.removeCallbacksAndMessages(key)
    }

    /** Uploads the card's track with its [result] (3 data came, 4 observe failed) and drops it. */
    @JvmStatic
    fun reportCardEvent(context: Context, identify: CardIdentify, result: Int) {
        val track = tracks.remove(identify.toIdentityKey()) ?: return
        val data = linkedMapOf(
            "card" to identify.toIdentityKey(),
            "result" to result.toString(),
            "track" to track.toString(),
        )
        DebugLog.debug(TAG, "${identify.toDisplayName()} reportCardEvent: $data")
        TechTrackUploader.uploadTechTrack(context, "card_service_channel_trace", data)
    }

    private const val CODE_NO_CONFIG = 131
}
