/*
 * Registers typed observers on a super channel and turns each raw byte payload it delivers into a
 * UIDataProto for them. observeBySuperChannel stores a byte callback in a shared map keyed by
 * observerKey, resolves a client proxy through SuperChannelProxyManager, waits briefly, and starts
 * observing only if that same callback is still registered. Each payload is parsed by jsonToPB,
 * which inflates the data field through decompressData when it is flagged as compressed.
 * unObserveBySuperChannel removes the map entry and hands that exact callback instance to the
 * proxy's unObserve, so it only acts on keys that an earlier observe call stored.
 */
package garsatia.app

import android.util.Base64
import logging.LogLevelHolder as LogTool
import com.google.protobuf.nano.MessageNano
import util.TraceUtil
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.SuperChannelInfo
import garsatia.app.nano.UIDataProto
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * 超级通道适配类
 *
 * 使用该类的[SuperChannelManager.observeBySuperChannel]方法。注册超级通道观察者
 * 使用[SuperChannelManager.unObserveBySuperChannel]方法。反注册超级通道观察者
 */
object SuperChannelManager {
    private const val TAG = "SuperChannelManager"

    private const val OBSERVE = "observe:"

    /**
     * JSON field names read by jsonToPB from every incoming payload; a compress value of 1 marks
     * data as Base64-encoded deflate output.
     */
    private const val TAG_CARD_DATA = "data"
    private const val TAG_FORCE_CHANGE = "forceChangeCardUI"
    private const val TAG_COMPRESS = "compress"
    private const val TAG_WIDGET_CODE = "cardId"

    /**
     * Key written into the outgoing JSON parameters; it is only written after the support check
     * passes, so the value sent is always true.
     */
    private const val KEY_SUPPORT_SUPER_CHANNEL = "supportSuperChannel"

    // 开始订阅超级通道前的延迟时间
    private const val DELAY_OBSERVE_TIME = 200L

    // 订阅的超级通道集合
    private val superChannelObserveMap = mutableMapOf<String, (ByteArray) -> Unit>()

    // 解压缩缓冲区大小
    private const val DECOMPRESS_SIZE = 1024

    /**
     * 超级通道观察接受数据，进行订阅
     *
     * @param callbackId 被观察的唯一key
     * @param observerKey 该输出接口等观察者对应的key
     * @param cb 观察者
     * @param superChannelInfo 超级通道的描述对象
     *
     * @return Unit
     */
    @Suppress("NestedBlockDepth")
    suspend fun <T : MessageNano> observeBySuperChannel(
        callbackId: String,
        observerKey: String,
        cb: (T) -> Unit,
        superChannelInfo: SuperChannelInfo,
        cardUniqueKey: String
    ) {
        // Returning here happens before anything is stored in the map, so a later
        // unObserveBySuperChannel for this observerKey logs a failure and does nothing.
        if (!superChannelInfo.cardViewInfo.supportSuperChannel) {
            LogTool.d(TAG, "$cardUniqueKey,observeBySuperChannel, not support super channel.")
            return
        }
        // The server business is set before the proxy name and proxy are resolved below.
        superChannelInfo.serverBusiness?.let {
            SuperChannelProxyManager.setServerBusiness(it)
        }
        superChannelInfo.jsonObject?.put(
            KEY_SUPPORT_SUPER_CHANNEL,
            superChannelInfo.cardViewInfo.supportSuperChannel
        )

        // Parsing errors and exceptions thrown by cb are caught and logged, so a bad payload never
        // propagates back to the proxy that delivered it.
        val callback: (ByteArray) -> Unit = { data: ByteArray ->
            val originalObserverKey = observerKey
            val originalCardUniqueKey = cardUniqueKey

            LogTool.i(
                TAG,
                "$originalCardUniqueKey,observeBySuperChannel,".plus("new data come by super channel,")
                    .plus("step1,byte size =${data.size}")
                    .plus(",  observerKey = $originalObserverKey refresh data")
            )
            try {
                val uiData = jsonToPB(data)
                val mergedString = "$originalCardUniqueKey,transform json to proto data"
                val jsonString = uiData.toString()
                LogTool.d(TAG, mergedString, false, jsonString)
                @Suppress("UNCHECKED_CAST")
                cb(uiData as T)
            } catch (e: Throwable) {
                LogTool.d(
                    TAG,
                    "$originalCardUniqueKey,super channel invoke callback error: $e   observerKey:  $originalObserverKey"
                )
            }
        }
        // A second observe with the same observerKey replaces the earlier callback, which makes
        // the identity check after the delay skip the older pending call.
        superChannelObserveMap[observerKey] = callback
        // 通过componentName和entranceType动态构造超级通道clientProxy
        val entranceType = superChannelInfo.cardViewInfo.entrance.entranceType
        // A null componentName is passed on as an empty string.
        val clientProxyName = SuperChannelProxyManager.getClientProxyName(
            superChannelInfo.cardViewInfo.componentName ?: "",
            entranceType
        )
        val clientProxy = SuperChannelProxyManager.getClientProxy(
            clientProxyName,
            entranceType,
            superChannelInfo.cardViewInfo
        )
        val cardViewInfo = superChannelInfo.cardViewInfo
        val jsonObjectExist = superChannelInfo.jsonObject != null
        val logString = "$cardUniqueKey,super channel send data to support sdk: " +
            " callbackId: $callbackId" +
            "   cardViewInfo:  $cardViewInfo" +
            "  has json params:   $jsonObjectExist"
        LogTool.i(TAG, logString)
        // The parameters are serialized to UTF-8 before the delay and stay null when no JSON
        // object was supplied.
        val jsonObj = superChannelInfo.jsonObject?.toString()?.toByteArray(Charset.forName("utf-8"))
        // While suspended here, unObserveBySuperChannel may remove the entry or another observe
        // may replace it; the check below compares instances rather than contents.
        delay(DELAY_OBSERVE_TIME)
        // Observe only runs while this callback is still the one registered under observerKey.
        if (superChannelObserveMap[observerKey] !== callback) return
        LogTool.d(
            TAG,
            "$cardUniqueKey,start observe after delay. callbackId: $callbackId," +
                "clientProxy = $clientProxy,json params:  ${superChannelInfo.jsonObject}"
        )
        // When no proxy is resolved, the callback stays in the map even though nothing is
        // observed.
        clientProxy?.run {
            TraceUtil.beginSection("panta:sdk:SuperChannelManager.observe $observerKey")
            observe(callbackId, jsonObj, callback, true, cardUniqueKey)
            TraceUtil.endSection()
        } ?: LogTool.d(
            TAG,
            "$cardUniqueKey,super channel clientProxy is null: " +
                " callbackId: $callbackId" +
                "   cardViewInfo:  ${superChannelInfo.cardViewInfo}" +
                "    callback:  $callback"
        )
    }

    /**
     * 取消超级通道观察
     *
     * @param componentName 组件名
     * @param observerKey 该输出接口等观察者对应的key
     * @param entrance 入口类型
     * @param cardViewInfo 动态的描述该通道的对象
     *
     * @return Unit
     */
    fun unObserveBySuperChannel(
        componentName: String,
        observerKey: String,
        entrance: Int,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        // Only keys stored by observeBySuperChannel can be unregistered; anything else is logged
        // as an error.
        val containsObserve = superChannelObserveMap.containsKey(observerKey)
        if (!containsObserve) {
            LogTool.e(
                TAG,
                "$cardUniqueKey,unObserveBySuperChannel failed," +
                    "not contains observeKey:${observerKey}"
            )
            return
        } else {
            // 移除该key
            val callback = superChannelObserveMap.remove(observerKey)
            callback?.let {
                LogTool.d(
                    TAG,
                    "$cardUniqueKey,unObserveBySuperChannel: " +
                        " componentName  $componentName" +
                        "  observerKey  $observerKey" +
                        "  entranceType    $entrance" +
                        "   callback:  $callback"
                )
                // 通过componentName和entranceType动态构造超级通道clientProxy
                val clientProxyName = SuperChannelProxyManager.getClientProxyName(
                    componentName,
                    entrance
                )
                val clientProxy = SuperChannelProxyManager.getClientProxy(
                    clientProxyName,
                    entrance,
                    cardViewInfo
                )
                // The map entry is already gone at this point, so a null proxy leaves the proxy
                // side untouched without any way to retry through this map.
                if (clientProxy == null) {
                    LogTool.e(
                        TAG,
                        "$cardUniqueKey,unObserveBySuperChannel failed, client proxy is null." +
                            "  componentName  $componentName" +
                            "  observerKey  $observerKey" +
                            "  entranceType    $entrance" +
                            "   callback:  $callback"
                    )
                } else {
                    TraceUtil.beginSection("panta:sdk:SuperChannelManager.observe $observerKey")
                    clientProxy.unObserve(it, true)
                    TraceUtil.endSection()
                    LogTool.e(
                        TAG,
                        "$cardUniqueKey,unObserveBySuperChannel done." +
                            " componentName  " +
                            "$componentName" +
                            "  entranceType    " +
                            "$entrance" +
                            "   callback:  " +
                            "$callback"
                    )
                }
            }
        }
    }

    /**
     * Decodes Base64 without padding, then inflates with a default Inflater, which expects a
     * zlib-wrapped stream, and returns the text or null on any error.
     */
    private fun decompressData(compressData: String): String? {
        LogTool.d(TAG, "+ deCompress src size is ${compressData.length}")
        val src = Base64.decode(compressData, Base64.NO_PADDING)
        val decompresser = Inflater()
        decompresser.setInput(src)
        val result = ByteArray(DECOMPRESS_SIZE)
        val o = ByteArrayOutputStream(DECOMPRESS_SIZE)
        return try {
            // Output is drained in 1024-byte chunks; for example, 3000 inflated bytes are written
            // as 1024, 1024 and 952.
            while (!decompresser.finished()) {
                val i = decompresser.inflate(result)
                // No progress while more input or a dictionary is needed means the stream was cut
                // short, which would otherwise loop forever.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw DataFormatException("incomplete compressed data")
                }
                o.write(result, 0, i)
            }
            // ByteArrayOutputStream.toString decodes with the platform default charset, not
            // explicitly UTF-8.
            val s = o.toString()
            s
        } catch (e: Throwable) {
            LogTool.d(TAG, "deCompress has error: ${e.message}")
            null
        } finally {
            // end frees the Inflater's native memory on both the success and the error path.
            decompresser.end()
        }
    }

    /**
     * Builds the proto from a JSON payload; malformed JSON makes the JSONObject constructor throw,
     * and the observer callback catches it.
     */
    @Throws(JSONException::class)
    private fun jsonToPB(params: ByteArray): UIDataProto {
        val jsonString = String(params, Charsets.UTF_8)
        val jsonObject = JSONObject(jsonString)
        val wallPaperProto = UIDataProto()
        // optString yields an empty string when the key is missing, so data is never null before
        // decompression.
        var data: String? = jsonObject.optString(TAG_CARD_DATA)
        val compress = jsonObject.optInt(TAG_COMPRESS)
        if (compress == 1) {
            // If decompression fails, data becomes null and the proto's data is left null.
            data = decompressData(data!!)
        }
        // Missing cardId and forceChangeCardUI fall back to 0 and false through the opt getters.
        wallPaperProto.cardId = jsonObject.optInt(TAG_WIDGET_CODE)
        wallPaperProto.data = data?.toByteArray(charset = Charsets.UTF_8)
        wallPaperProto.forceChangeCardUI = jsonObject.optBoolean(TAG_FORCE_CHANGE)
        LogTool.d(
            TAG,
            "get UIDataProto. params size:  ${params.size}  data size is: ${wallPaperProto.data.size}"
        )
        return wallPaperProto
    }
}
