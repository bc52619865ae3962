/*
 * Runs a card whose content is rendered by a remote-views engine. load binds one RemoteViewEntry
 * per supported card size to every view proxy in engineViewMap, gives each proxy a tag and the
 * click interceptor, registers the card with SeedlingContainerManager and then deletes the upk.
 * Incoming data, in onEngineUpdate and parseDataByEngine, is always parsed by the first proxy from
 * getOrderedViews, and the result is turned into SeedlingUIData and reported. View-level calls
 * find the proxy whose tag equals the given view's tag, and those tags are assigned in load.
 * intentList is filled once by load and shared by every entry.
 */
package seedling

import garsatia.app.bean.Entrance as SeedlingEntrance
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import elveto.ElveToEventData
import callback.RemoteViewEngineParseCallback
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.common.util.DataUtils
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.remoteviewsengine.RemoteViewData
import com.oplus.seedling.remoteviewsengine.RemoteViewEntry
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.RemoteViewImage
import com.oplus.seedling.sdk.seedling.RemoteViewProgress
import com.oplus.seedling.sdk.seedling.RemoteViewText
import com.oplus.seedling.sdk.seedling.RemoteViewUIData
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.seedling2.SeedlingContainerManager
import app.defaultservice.DataReporter
import app.defaultservice.EntranceUtils
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import intentutil.IntentUtils
import java.text.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LogHelper.Companion.error
import logging.LogHelper.Companion.info
import logging.LogHelper.Companion.warn
import org.json.JSONObject
import app.intent.ParseUtil
import app.gallavel.EngineViewProxy

class RemoteViewSeedling(
    context: Context,
    entrance: SeedlingEntrance,
    seedlingIntent: SeedlingIntent,
    seedlingCallback: SeedlingCallback,
    cardUniqueKey: String
) : BaseSeedling(context, entrance, seedlingIntent, seedlingCallback, cardUniqueKey), SeedlingAdapter,
    ISeedling {
    override val engineType: EngineType = EngineType.REMOTE_VIEWS

    init {
        setUleLoaded(true)
    }

    /** [RemoteViewData]转换成[RemoteViewUIData]然后设置进入口参数[SeedlingUIData]*/
    private fun RemoteViewData.buildEntranceRemoteViewData(uiData: SeedlingUIData) {
        // Only entrances whose SDK version code is at least 10030002 get remoteViewUIData; for
        // older ones the field is left unset. Any exception while copying is logged and swallowed,
        // so uiData still carries icon, title and des.
        runCatching {
            SDPLog.info(TAG, "$cardUK, buildEntranceRemoteViewData entranceSdkVersionCode${SeedlingSdkInternal.entranceSdkVersionCode}")
            if (SeedlingSdkInternal.entranceSdkVersionCode >= 10030002) {
                // Each of the three maps stays null when absent; otherwise every entry keeps its
                // key and is copied field by field into the matching SDK type.
                val remoteViewUIData = RemoteViewUIData(version,textDataMap?.mapValues {
                    RemoteViewText(it.value.text,it.value.color,it.value.fontSize)
                }?.toMap(),imageDataMap?.mapValues {
                    RemoteViewImage(it.value.data)
                }?.toMap(),progressDataMap?.mapValues {
                    RemoteViewProgress(it.value.progressIcon,it.value.progressBackgroundColor,
                        it.value.progressColor,it.value.progressPercent)
                }?.toMap(),extraMap)
                uiData.remoteViewUIData = remoteViewUIData
            }
        }.onFailure { SDPLog.info(TAG, "$cardUK, buildEntranceRemoteViewData fail ${it.message}") }
    }

    private fun getExtraMapFromIntent(): Map<String, Any?>? {
        // Returns extraDataToEngine as it is, which may be null; only when reading it throws does
        // the caller get an empty ArrayMap.
        return runCatching {
            val result = seedlingIntent.extraDataToEngine
            SDPLog.error(TAG, "getExtraMapFromIntent result = $result")
            result
        }.getOrElse {
            SDPLog.error(TAG, "getExtraMapFromIntent FAILED, msg = ${it.message}")
            ArrayMap()
        }
    }

    private fun getInitUiDataFromIntent(): String? {
        return runCatching {
            // The init UI data arrives as a JSON string stored under KEY_INIT_UI_DATA_WRAPPER in
            // extraData, and the KEY_INIT_UI_DATA field is pulled out of it.
            val wrappedInitData = (seedlingIntent.extraData?.get(KEY_INIT_UI_DATA_WRAPPER)) as? String
            if(wrappedInitData.isNullOrEmpty()){
                SDPLog.error(TAG,"getInitUiDataFromIntent failed,wrappedInitData is null.")
                // runCatching is inline, so this return leaves getInitUiDataFromIntent itself
                // rather than only the lambda.
                return null
            }
            // Malformed JSON throws here and ends in the getOrElse branch, which yields null.
            val result = JSONObject(wrappedInitData).optString(KEY_INIT_UI_DATA)
            SDPLog.info(TAG, "getInitUiDataFromIntent result,initUiData = $result")
            result
        }.getOrElse {
            SDPLog.error(TAG, "getInitUiDataFromIntent failed,msg = ${it.message}")
            null
        }
    }

    /**
     * One entry per size from filterSupportedCardSizes, keyed by that size. A size with no name in
     * sizeNamesByType is named "default". For example, two supported sizes give two entries that
     * share serviceId, versionCode, package and intentList and differ only in size name. Init data
     * and extras are read again for each size.
     */
    private fun buildRemoteViewEngineMap(intent: SeedlingIntent, dex: UpkEntity): Map<Int, RemoteViewEntry> {
        return EntranceUtils.filterSupportedCardSizes(intent).associateWith { size ->
            RemoteViewEntry(
                intent.serviceId,
                entrance.getHostType(),
                dex.versionCode,
                EngineViewProxy.sizeNamesByType[size] ?: "default",
                dex.hostPackageName, //pkg
                intentList,
                IntentUtils.getCardSize(intent),
                IntentUtils.getCardLayout(intent),
                getInitUiDataFromIntent(),
                getExtraMapFromIntent(),
            )
        }
    }

    override fun onEngineUpdate(data: String) {
        val uiCallback = object : RemoteViewEngineParseCallback {
            override fun onParseData(remoteViewData: RemoteViewData?, originData: String?, resultCode: Int) {
                SDPLog.info(TAG, "$cardUK, onParseData remoteViewData is null:${remoteViewData == null} resultCode:${resultCode} ,data.size:${originData?.length}")
                // Work happens only when originData is non-null. A null remoteViewData still lets
                // the JSON be parsed and replied, with null icon, title and des and no
                // remoteViewUIData.
                originData?.also { jsonData ->
                    runCatching {
                        val ui = DataUtils.parseData(jsonData)
                        val uiData = SeedlingUIData(
                            remoteViewData?.icon,
                            remoteViewData?.title,
                            remoteViewData?.des,
                            ui.isMilestone,
                            ui.importance,
                            resolveShouldShow(ui)
                        )
                        remoteViewData?.buildEntranceRemoteViewData(uiData)
                        DataReporter.report(entrance,uiData,remoteViewData?.voiceContent)
                        // Reached only when parsing and reporting did not throw; a failure in any
                        // earlier step is logged and nothing is replied.
                        parseDataAndReply(jsonData, ui, uiData)
                    }.onFailure { SDPLog.warn(TAG, "$cardUK, parseData onFailure ${it.message}") }
                }
            }
        }

        // 取第一个 view parse 数据
        val firstView = getOrderedViews(engineViewMap).firstOrNull()
        // With no views in engineViewMap the data is dropped without a callback.
        firstView?.let {
            SDPLog.info(TAG, "$cardUK,parseData viewTag:${it.tag} ,dataSize:${data.length}")
            it.parseRemoteData(data, uiCallback)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun load(upk: UpkEntity, callback: SeedlingCallback, context: UTraceContext?) {
        setVersionName(upk.versionCode.toString())
        setBusinessPkg(upk.hostPackageName)
        val serviceId = upk.serviceId
        SDPLog.info(TAG, "$cardUK,load begin, entrance:$entrance, serviceId:$serviceId, versionCode:${getVersionName()}, "
                + "hostPackageName:${getBusinessPkg()}, engineType:$engineType"
        )
        getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(10, false)
        // Click intents are parsed only while intentList is empty, so a repeated load does not
        // append them twice.
        if (intentList.isEmpty()) {
            val simpleInfo = ElveToEventData(upk.serviceId ?: "",entrance.getHostType(),upk.versionCode)
            getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(20)
            intentList.addAll(ParseUtil.parseClickJson(upk.clickJsonString, simpleInfo, cardUK))
        }
        engineViewMap.forEach { (size, list) ->
            list.forEachIndexed { index, engineViewProxy ->
                engineViewProxy.setViewTag(resolveViewTagName(serviceId, size, index, engineViewProxy.hashCode()))
                engineViewProxy.clickInterceptor = clickInterceptor
            }
        }

        // A size with an entry but no views binds nothing, and views of a size that was filtered
        // out receive no entry.
        buildRemoteViewEngineMap(seedlingIntent, upk).forEach { (size, info) ->
            engineViewMap[size]?.forEach {
                // The loading mark is set once per bound view, not once per size.
                getMgr()?.getStartSeedlingTrack(seedlingIntent) ?.markLoading(52)
                it.bindRemoteInfo(info)
            }
        }
        // When useDataChannel is false, no channel is created here and the entrance delivers data
        // itself.
        if (useDataChannel) {
            createChannel()
        } else {
            SDPLog.info(TAG, "$cardUK,load,no need create data channel,entrance handle it.")
        }
        SDPLog.info(TAG, "$cardUK,report startSeedling result:success!, simpleInfo:${getSimpleCardInfo()}, "
                + "allValidSize:${EntranceUtils.filterSupportedCardSizes(seedlingIntent)}"
        )
        getMgr()?.reportStartSeedlingFinish(seedlingIntent)

        // The card is registered before onLoadFinished, so the container already holds it when the
        // callback runs.
        SeedlingContainerManager.addSeedling(this)
        callback.onLoadFinished(this)

        // 在 IO 线程删除已加载的 upk
        CoroutineScope(DispatchersUtil.getIoDispatcher()).launch {
            upk.let { ContentSdk.getInstance().delete(it) }
        }
    }

    override fun showAbnormalUi(timestamp: Long) {}

    override fun getCardEngineType(): SeedlingCardEngineType {
        return SeedlingCardEngineType.ENGINE_TYPE_REMOTE_VIEW.also {
            SDPLog.info(TAG, "$cardUK,getSeedlingCardType,return $it")
        }
    }

    override fun getViewProperty(view: View, key: String): Any? {
        SDPLog.info(TAG, "$cardUK,getViewProperty, key = $key")
        // Tags are compared with ==, so the first proxy in getOrderedViews order whose tag matches
        // wins.
        val targetView = getOrderedViews(engineViewMap).firstOrNull { it.tag == view.tag }
        if (targetView == null) {
            SDPLog.error(TAG, "$cardUK,getViewProperty return, cause not found targetView"
                + "view = $view, iSeedling = $this")
            return null
        }
        return targetView.getViewProperty(view, key)
    }

    override fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback) {
        val tag = "$cardUK,parseDataIfNeed"
        val uiCallback = object : RemoteViewEngineParseCallback {
            override fun onParseData(remoteViewData: RemoteViewData?, originData: String?, resultCode: Int) {
                SDPLog.info(TAG, "$cardUK, remoteViewData is null:${remoteViewData == null} resultCode:${resultCode} ,data.size:${originData?.length}")
                // Unlike onEngineUpdate, a null parse result is reported as onFailed with code 1
                // rather than skipped.
                if(remoteViewData == null) {
                    val error = "$cardUK,$tag error, because uData is null, simpleCardInfo:${getSimpleCardInfo()}"
                    SDPLog.warn(TAG, error)
                    callback.onFailed(1, error)
                } else {
                    // Milestone, importance and should-show are fixed at false, 0 and false here,
                    // since no JSON is parsed through DataUtils on this path.
                    val uiData = SeedlingUIData(
                        remoteViewData.icon,
                        remoteViewData.title,
                        remoteViewData.des,
                        false,
                        0,
                        false
                    )
                    remoteViewData.buildEntranceRemoteViewData(uiData)
                    DataReporter.report(entrance,uiData,remoteViewData.voiceContent)
                    callback.onSuccess(uiData)
                }
            }
        }

        // If there is no view, neither onSuccess nor onFailed is ever called.
        getOrderedViews(engineViewMap).firstOrNull()?.let {
            SDPLog.info(TAG, "$cardUK,parseDataByEngine success, viewTag:${it.tag}")
            it.parseRemoteData(data, uiCallback)
        }
    }

    @Throws(ParseException::class)
    override fun setDynamicConfiguration(view: View, configurations: Bundle) {
        SDPLog.info(TAG, "setDynamicConfiguration: configurations = $configurations, tag = ${view.tag}")
        // A view whose tag matches no proxy is ignored after logging; the configuration bundle is
        // not applied anywhere else.
        val targetView = getOrderedViews(engineViewMap).firstOrNull { it.tag == view.tag }
        if (targetView == null) {
            SDPLog.error(TAG, "setDynamicConfiguration: can not find targetView.")
            return
        }
        targetView.setDynamicConfiguration(configurations)
    }

    override fun setMaxHeight(view: View, maxHeight: Int) {
        SDPLog.info(TAG, "$cardUK,setMaxHeight: maxHeight = $maxHeight, tag = ${view.tag}")
        // Same tag lookup as setDynamicConfiguration; an unmatched view leaves all proxies
        // unchanged.
        val targetView = getOrderedViews(engineViewMap).firstOrNull { it.tag == view.tag }
        if (targetView == null) {
            SDPLog.error(TAG, "setMaxHeight: can not find targetView.")
            return
        }
        targetView.setMaxHeight(maxHeight)
    }

    override fun setMaxWidth(view: View, maxWidth: Int) {
        SDPLog.info(TAG, "setMaxWidth: maxWidth = $maxWidth, tag = ${view.tag}")
        // Same tag lookup; the width goes only to the matched proxy.
        val targetView = getOrderedViews(engineViewMap).firstOrNull { it.tag == view.tag }
        if (targetView == null) {
            SDPLog.error(TAG, "setMaxWidth: can not find targetView.")
            return
        }
        targetView.setMaxWidth(maxWidth)
    }

    companion object {
        private const val TAG = "RemoteViewSeedling"
        /**
         * The wrapper key names the extraData entry holding a JSON string, and the inner key names
         * the field inside that JSON.
         */
        private const val KEY_INIT_UI_DATA_WRAPPER = "systemInitData"
        private const val KEY_INIT_UI_DATA = "initData"
    }
}
