/*
 * Turns card observe requests into subscriptions on a ClientProxy from SuperChannelProxyManager,
 * and turns each payload that arrives back into a ReportField for the caller's callback.
 * observeBySuperChannel stores a wrapper lambda in superChannelObserveMap under observerKey,
 * waits, then registers that same wrapper with the proxy. unObserveBySuperChannel removes the
 * wrapper by key and unregisters it, so it only acts on keys a prior observe stored. The wrapper
 * parses the bytes as JSON and, when flagged, Base64-decodes and inflates the data field before
 * filling the proto.
 */
package garsatia.app

import android.util.Base64
import com.oplus.seedling.common.log.SDPLog as AppInfo2
import card.CardMessage
import com.oplus.channel.server.ClientProxy
import kotlinx.coroutines.delay
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import logging.LogHelper.Companion.logInfo
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.SuperChannelInfo
import proto.ReportField
import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Inflater

object SuperChannelManager {

    private const val TAG = "SuperChannelManager"

    // 延迟监听卡片更新
    private const val DELAY_OBSERVE_TIME : Long = 200

    /**
     * Keyed by observerKey and holding the latest wrapper; that exact instance is handed to
     * observe and later to unObserve, so the proxy can match it by identity.
     */
    private val superChannelObserveMap = mutableMapOf<String, (ByteArray) -> Unit>()

    private const val OBSERVE = "observe:"

    private const val TAG_COMPRESS = "compress"
    private const val TAG_FORCE_CHANGE = "forceChangeCardUI"
    private const val TAG_CARD_DATA = "data"
    private const val TAG_WIDGET_CODE = "cardId"
    private const val KEY_SUPPORT_SUPER_CHANNEL = "supportSuperChannel"
    /**
     * Chunk size for each inflate call and the stream's starting capacity; output longer than this
     * is written in several chunks, since the stream grows.
     */
    private const val DECOMPRESS_SIZE: Int = 1024

    /**
     * Returns the inflated text, or null on any error inside the try; a Base64 decode error is
     * raised before the try and so propagates to the wrapper's catch in observeBySuperChannel.
     */
    private fun decompressData(src: String): String? {
        AppInfo2.logInfo(TAG, "+ deCompress src size is ${src.length}")
        var base64 = Base64.decode(src, Base64.NO_PADDING)
        var decompresser = Inflater()
        decompresser.setInput(base64)
        val result = ByteArray(DECOMPRESS_SIZE)
        val outputStream = ByteArrayOutputStream(DECOMPRESS_SIZE)
        return try {
            // If the stream ends before the Inflater reports finished, an error is raised instead
            // of looping.
            while (!decompresser.finished()) {
                val count = decompresser.inflate(result)
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw DataFormatException("incomplete compressed data")
                }
                outputStream.write(result, 0, count)
            }
            // Decodes the inflated bytes with the platform default charset.
            outputStream.toString()
        } catch (t: Throwable) {
            AppInfo2.logInfo(TAG, "deCompress has error: ${t.message}")
            null
        } finally {
            // end() releases the Inflater's native memory.
            decompresser.end()
        }
    }

    /**
     * 将json类型的参数转换成card sdk能识别的proto类型
     *
     * @return pb
     */
    private fun jsonToPB(data: ByteArray): ReportField {
        // Missing keys fall back to defaults: optString gives an empty string, optInt 0 and
        // optBoolean false. Example:
        // {"cardId":5,"compress":0,"data":"abc","forceChangeCardUI":true} yields cardId 5, bytes
        // of "abc" and forceChangeCardUI true.
        val s = String(data)
        val jsonObj = JSONObject(s)

        val uiDataProto = ReportField()
        val dataStr = jsonObj.optString(TAG_CARD_DATA)
        // Only a compress value of exactly 1 triggers decompression; any other value, or none,
        // treats data as plain text.
        val decompressData: String? = if (jsonObj.optInt(TAG_COMPRESS) == 1) {
            decompressData(dataStr)
        } else {
            dataStr
        }
        uiDataProto.cardId = jsonObj.optInt(TAG_WIDGET_CODE)
        // A failed decompression leaves bytes null.
        uiDataProto.bytes = decompressData?.toByteArray()
        uiDataProto.forceChangeCardUI = jsonObj.optBoolean(TAG_FORCE_CHANGE)

        AppInfo2.logInfo(TAG, "get UIDataProto. params size:  ${data.size}  data size is: ${uiDataProto.bytes.size}")
        return uiDataProto
    }

    suspend fun <T : CardMessage> observeBySuperChannel(callbackId: String?,
                                                        observerKey: String,
                                                        callback: (data: T) -> Unit,
                                                        callbackDataParams: SuperChannelInfo,
                                                        cardUniqueKey: String) {
        // Returning here stores no wrapper, so a later unObserve for this key logs an error and
        // does nothing.
        val useSuperChannel = callbackDataParams.cardViewInfo.supportSuperChannel
        if (!useSuperChannel) {
            AppInfo2.logInfo(TAG, "${cardUniqueKey},observeBySuperChannel, not support super channel.")
            return
        }
        val serverBusiness = callbackDataParams.serverBusiness
        // Overwrites the proxy manager's shared server business, which getClientProxy needs before
        // it can create a proxy.
        if (serverBusiness != null) {
            SuperChannelProxyManager.setServerBusiness(serverBusiness)
        }
        // Adds the flag to the params sent to the proxy; with no jsonObject this is skipped and
        // bytesParam is null.
        callbackDataParams.jsonObject?.put(KEY_SUPPORT_SUPER_CHANNEL, callbackDataParams.cardViewInfo.supportSuperChannel)

        val callbackWrapper: (ByteArray) -> Unit = {
            AppInfo2.logDebug(TAG, "${cardUniqueKey},observeBySuperChannel,new data come by super channel," +
                    "step1,byte size =${it.size},  observerKey = $observerKey refresh data")
            try {
                // The cast to T is unchecked, so a T other than ReportField fails only once
                // callback uses the value, which still happens inside this try.
                val pbData: T = jsonToPB(it) as T
                AppInfo2.logInfo(TAG, "${cardUniqueKey},transform json to proto data", extra = pbData.toString())
                callback(pbData)
            } catch (t: Throwable) {
                AppInfo2.logInfo(TAG, "${cardUniqueKey},super channel invoke callback error: $t   observerKey:  $observerKey")
            }
        }
        // A second observe with the same key replaces the stored wrapper. The proxy drops the
        // earlier one when the same callbackId is observed again.
        superChannelObserveMap[observerKey] = callbackWrapper

        // The proxy is looked up, and possibly created, before the delay; a null componentName
        // yields a name such as "_2".
        val entrance: Int = callbackDataParams.cardViewInfo.getEntrance().getEntranceType()
        val clientProxyName =
            SuperChannelProxyManager.getClientProxyName(callbackDataParams.cardViewInfo.componentName
                ?: "", entrance)
        var clientProxy: ClientProxy? = SuperChannelProxyManager.getClientProxy(clientProxyName, entrance, callbackDataParams.cardViewInfo)
        AppInfo2.logDebug(TAG, "${cardUniqueKey},super channel send data to support sdk: " +
                " callbackId: $callbackId" +
                "   cardViewInfo:  ${callbackDataParams.cardViewInfo}"+
                "  has json params:   ${callbackDataParams.jsonObject != null}")
        val bytesParam = callbackDataParams.jsonObject?.toString()?.toByteArray()
        // Observing starts only after this delay. It is skipped if an unObserve or a newer observe
        // changed the map entry during the wait.
        delay(DELAY_OBSERVE_TIME)
        // Compares by reference, so a newer observe under the same key, or its removal, cancels
        // this one.
        if (superChannelObserveMap[observerKey] !== callbackWrapper) {
            AppInfo2.logInfo(TAG, "${cardUniqueKey},observe skipped, observerKey changed during delay: $observerKey")
            return
        }
        AppInfo2.logInfo(TAG, "${cardUniqueKey},start observe after delay. callbackId: $callbackId,clientProxy = $clientProxy,json params:  ${callbackDataParams.jsonObject}")
        if (clientProxy != null) {
            clientProxy.observe(callbackId, bytesParam, callbackWrapper, true, cardUniqueKey)
        } else {
            AppInfo2.logInfo(TAG, "${cardUniqueKey},super channel clientProxy is null: " +
                    " callbackId: $callbackId" +
                    "   cardViewInfo:  ${callbackDataParams.cardViewInfo}"+
                    "    callback:  $callbackWrapper")
        }
    }

    /**
     * Must receive the componentName and entranceType used at observe time, or the name built
     * below points at another, possibly newly created, proxy.
     */
    fun unObserveBySuperChannel(
        componentName: String,
        observerKey: String,
        entranceType: Int,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String) {
        if (!superChannelObserveMap.containsKey(observerKey)) {
            AppInfo2.logError(TAG, "${cardUniqueKey},unObserveBySuperChannel failed,not contains observeKey:$observerKey")
            return
        }
        // The key is removed before the proxy lookup, so even when no proxy is found the entry is
        // gone and a retry reports the key as missing.
        val callbackWrapper = superChannelObserveMap.remove(observerKey)
        callbackWrapper?.let {
            AppInfo2.logInfo(TAG, "${cardUniqueKey},unObserveBySuperChannel: " +
                    " componentName  " + componentName +
                    "  observerKey  " + observerKey +
                    "  entranceType    " + entranceType +
                    "   callback:  " + callbackWrapper)
            val clientProxyName = SuperChannelProxyManager.getClientProxyName(componentName, entranceType)
            val clientProxy: ClientProxy? = SuperChannelProxyManager.getClientProxy(clientProxyName, entranceType, cardViewInfo)
            if (clientProxy == null) {
                AppInfo2.logError(TAG, "${cardUniqueKey},unObserveBySuperChannel failed, client proxy is null.  componentName  $componentName" +
                        "  observerKey  $observerKey  entranceType    $entranceType   callback:  $callbackWrapper")
            } else {
                clientProxy.unObserve(callbackWrapper, true)
                AppInfo2.logError(TAG, "${cardUniqueKey},unObserveBySuperChannel done. componentName  $componentName"  +
                        "  entranceType    $entranceType   callback:  $callbackWrapper")
            }
        }
    }
}
