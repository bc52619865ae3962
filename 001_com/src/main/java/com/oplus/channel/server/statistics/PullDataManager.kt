package com.oplus.channel.server.statistics

import android.content.Context
import android.os.Bundle
import com.oplus.channel.server.api.IChannelStatisticsCallBack
import com.oplus.channel.server.utils.LogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Follows each card request from the pull to the UI data that answers it, and tells the statistics
 * callback when the client could not be pulled or a request got no answer.
 */
object PullDataManager {
    private const val TAG = "PullDataManager"

    private class PullData(val cardKey: String, val extras: Map<String, String>?, val protocol: Int) {
        var puller: String? = null
    }

    @Volatile
    private var statisticsCallBack: IChannelStatisticsCallBack? = null

    // card key ("card:type&index&host") -> the request that waits for UI data
    private val pullDataMap = ConcurrentHashMap<String, PullData>()

    // request payload -> its pending request, until the payload is bound to a puller
    private val requestMap = ConcurrentHashMap<ByteArray, PullData>()

    fun registerStatisticsCallBack(callBack: IChannelStatisticsCallBack) {
        statisticsCallBack = callBack
    }

    /**
     * Registers the request of a card; a previous request of the same card that is still waiting
     * is reported as unanswered and replaced.
     */
    fun registerOrRemovePullData(cardKey: String, extras: Map<String, String>?, requestData: ByteArray, protocol: Int) {
        val pullData = PullData(cardKey, extras, protocol)
        pullDataMap.put(cardKey, pullData)?.let {
            LogUtil.w(TAG, "registerOrRemovePullData, no UI data for the previous request, cardKey=$cardKey")
            statisticsCallBack?.onReceiveUIDataError(cardType(cardKey), toBundle(it))
        }
        requestMap[requestData] = pullData
    }

    fun bindWidgetCodeAndClientPuller(requestData: ByteArray, clientPuller: String) {
        requestMap.remove(requestData)?.puller = clientPuller
    }

    /**
     * UI data arrived for the card whose observe key is callbackId.
     */
    fun receiveUIDataState(callbackId: String) {
        pullDataMap.remove(callbackId)
    }

    /**
     * Result of a pull; on failure each card waiting on that puller is reported.
     */
    fun createChannelState(context: Context, clientPuller: String, isSuccess: Boolean, clientPackage: String) {
        if (isSuccess) {
            return
        }
        LogUtil.w(TAG, "createChannelState, pull failed, clientPackage=$clientPackage, puller=$clientPuller")
        pullDataMap.values.filter { it.puller == clientPuller }.forEach {
            pullDataMap.remove(it.cardKey, it)
            statisticsCallBack?.onCreateChannelError(cardType(it.cardKey), toBundle(it))
        }
    }

    private fun cardType(cardKey: String): String = cardKey.substringAfter("card:").substringBefore('&')

    private fun toBundle(pullData: PullData): Bundle = Bundle().apply {
        putString("cardKey", pullData.cardKey)
        putInt("protocol", pullData.protocol)
        pullData.extras?.forEach { (key, value) -> putString(key, value) }
    }
}
