/*
 * Holds the process-wide registries of tracking events: card load events keyed by the string from
 * CardActiveTrackEvent.makeKey, config events by entrance type and service decision events by
 * start type. The getOrCreate methods use ConcurrentHashMap.computeIfAbsent, so concurrent callers
 * with one key get the same instance. init must run first to store the application context and
 * extras; CardTrackEvent sends reports only while that context is set. release drops every event
 * and the context, while releaseEntrance drops only one entrance type.
 */
package app.track2

import android.content.Context
import com.oplus.seedling.common.log.SDPLog
import com.oplus.utrace.sdk.ULog
import java.util.concurrent.ConcurrentHashMap

class GarsatiaTrackUtil() {

    private val cardLoadEvents: ConcurrentHashMap<String, CardActiveTrackEvent> by lazy {
        ConcurrentHashMap()
    }

    private val cardConfigEvents: ConcurrentHashMap<Int, CardConfigEvent> by lazy {
        ConcurrentHashMap()
    }

    private val serviceDecisionEvents: ConcurrentHashMap<Int, ServiceTrackEvent> by lazy {
        ConcurrentHashMap()
    }

    /**
     * One config event per entrance type; later calls return the stored one.
     */
    fun getOrCreateCardConfigEvent(entranceType: Int): CardConfigEvent {
        return cardConfigEvents.computeIfAbsent(entranceType) { CardConfigEvent(entranceType) }

    }
    /**
     * Filled by init and cleared by release; callers can read it but not replace it.
     */
    var extras :   MutableMap<String, String> = ConcurrentHashMap()
        private set

    /**
     * 上报卡片配置变更
     */
    fun reportCardConfigChangeAll() {
        SDPLog.d("GarsatiaTackUtil", "reportCardConfigChangeAllEntrance $cardConfigEvents")
        cardConfigEvents.forEach {
            it.value.notifyCallback()
        }
    }
    /**
     * 通知所有入口已收到配置数据
     */
    fun dispatchConfig(startType: Int) {
        SDPLog.d("GarsatiaTackUtil", "receiveConfigDataAllEntrance $cardConfigEvents")
        cardConfigEvents.forEach { it.value.reportOldConfigSize(startType) }

    }

    /**
     * Each event is released before its map is cleared; nulling the context stops later card
     * reports from sending until init runs again.
     */
    fun release() {
        cardLoadEvents.forEach {
            it.value.release()
        }
        cardLoadEvents.clear()
        cardConfigEvents.forEach { it.value.release() }
        cardConfigEvents.clear()
        serviceDecisionEvents.forEach { it.value.release() }
        serviceDecisionEvents.clear()

        SDPLog.d("GarsatiaTackUtil", "releaseTrack cardLoadEventMap:" + cardLoadEvents.size +
                "  cardConfigEventMap:" + cardConfigEvents.size+
                "  serviceDecisionTrackEventMap:" +serviceDecisionEvents.size+
                " "
        )
        context = null
        this.extras.clear()
    }

    /**
     * filter copies the matching card load events into a new map first, so removing from
     * cardLoadEvents does not change the collection being looped over.
     */
    fun releaseEntrance(type: Int) {

        val cardList = cardLoadEvents.filter {
            it.value.entranceCode == type
        }
        cardList.forEach {
            it.value.release()
            cardLoadEvents.remove(it.key)
        }

        cardConfigEvents.remove(type)?.release()
        serviceDecisionEvents.remove(type)?.release()
        SDPLog.d("GarsatiaTackUtil", "releaseTrack cardLoadEventMap:" + cardLoadEvents.size +
                "  cardConfigEventMap:" + cardConfigEvents.size+
                "  serviceDecisionTrackEventMap:" +serviceDecisionEvents.size+
                " "
        )
    }

    /**
     * Removes the event and calls onLoadSuccess instead of release; an unknown key does nothing.
     */
    fun releaseCardLoad(
        entranceCode: Int,
        requestCode: Int,
        uuid: Int,

    ) {
        val key = CardActiveTrackEvent.makeKey(entranceCode, requestCode, uuid)
        val event = cardLoadEvents.remove(key)
        event?.let {
            it.onLoadSuccess()
        }
    }
    /**
     * The key must match the format makeKey produces.
     */
    fun findCardLoadEventByCode(widgetCode: String): CardActiveTrackEvent? {
        return cardLoadEvents[widgetCode]
    }

    fun findCardLoadEvent(entranceType: Int, reqeustCode: Int, uuid: Int): CardActiveTrackEvent? {
        val key = CardActiveTrackEvent.makeKey(entranceType, reqeustCode, uuid)

        ULog.d("GarsatiaTackUtil" ,"getCardCardLoadEvent3: key $key ${cardLoadEvents[key] }")
        return cardLoadEvents[key]
    }

    /**
     * Only entranceCode, requestCode and uuid form the key, so an existing event keeps its first
     * serviceId and cardLayout; a null serviceId is stored as "".
     */
    fun getOrCreateCardLoadEvent(
        entranceCode: Int,
        requestCode: Int,
        serviceId: String?,
        uuid: Int,
        cardLayout: Int
    ): CardActiveTrackEvent {

        val key = CardActiveTrackEvent.makeKey(entranceCode, requestCode, uuid)
        ULog.d("GarsatiaTackUtil" ,"getCardCardLoadEvent5: key $key ${cardLoadEvents[key] } cardLoadEventMap: ${cardLoadEvents.size}")
        return cardLoadEvents.computeIfAbsent(key) {
            CardActiveTrackEvent(entranceCode, requestCode, serviceId ?: "", uuid, cardLayout)
        }
    }

    fun getOrCreateServiceDecisionEvent(startType: Int): ServiceTrackEvent{
        return serviceDecisionEvents.computeIfAbsent(startType) { ServiceTrackEvent(startType) }

    }

    var context: Context? = null
        private set
    companion object {
        /**
         * The field is volatile, so the unsynchronized first check sees either null or a fully
         * constructed instance.
         */
        @Volatile
        private var instance: GarsatiaTrackUtil? = null

        /**
         * Double-checked locking on the companion object: the unlocked read skips the lock once
         * set, and the second check inside the lock stops two threads from both creating an
         * instance.
         */
        fun getInstance(): GarsatiaTrackUtil {
            return instance ?: kotlin.run {
                synchronized(this) {
                    instance ?: GarsatiaTrackUtil().also {
                        instance = it
                    }
                }
            }
        }

    }

    /**
     * Keeps the application context, not the passed one, so an Activity passed in is not retained;
     * calling again overwrites both extras keys.
     */
    fun init(context: Context) {
        SDPLog.d("GarsatiaTackUtil", "run process pid = " + android.os.Process.myPid())
        this.extras.putAll(mapOf("package_name" to context.packageName,"panta_sdk_hash" to SDPLog.sdkAndPluginInfo()))
        this.context = context.applicationContext
    }

}
