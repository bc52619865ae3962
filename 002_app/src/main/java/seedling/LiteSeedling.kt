/*
 * Adapts a lite-engine card to the seedling SDK interfaces. Each call from a host entrance goes to
 * the engine view proxies from getOrderedViews, either to all of them or to the one whose tag
 * equals the host view's tag. Parsed content comes back later through ImageLoadCallback objects
 * installed only on the first ordered view: onChannelCreated installs one for entrances that want
 * parse callbacks, and parseDataByEngine installs one for a one-off parse. Results are turned into
 * SeedlingUIData, reported through DataReporter, and handed to the caller or to parseDataAndReply.
 * The dataParsed flag links parseDataByEngine to isNeedEngineParseData, which returns false once a
 * parse has started.
 */
package seedling

import garsatia.app.bean.Entrance as SeedlingEntrance
import android.content.Context
import android.os.Bundle
import android.view.View
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.common.util.OptionsBean
import com.oplus.seedling.common.util.DataUtils
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.EngineRawData
import com.oplus.seedling.sdk.seedling.EngineTreeNodeData
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import app.card.ImageLoadCallback
import app.card.ImageResult
import app.card.LoadResult
import app.card.PromptData
import app.card.SeedlingNode
import app.gallavel.EngineViewProxy
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import logging.LogHelper.Companion.logInfo
import logging.LogHelper.Companion.logVerbose
import logging.LogHelper.Companion.logWarn
import app.defaultservice.DataReporter
import java.text.ParseException

/**
 * Beyond dataParsed it keeps no view state of its own. The engine views live in the inherited
 * engineViewMap, so each per-view lookup here depends on the proxies' tags matching the tags the
 * entrance set on its views.
 */
internal class LiteSeedling(
    context: Context,
    entrance: SeedlingEntrance,
    seedlingIntent: SeedlingIntent,
    callback: SeedlingCallback?,
    cardUniqueKey: String
) : BaseSeedling(context, entrance, seedlingIntent, callback, cardUniqueKey), ISeedling, SeedlingAdapter {

    /**
     * getCardEngineType reports the matching SDK constant, ENGINE_TYPE_LITE.
     */
    override val engineType: EngineType = EngineType.LITE

    /**
     * Becomes true once parseDataByEngine has found a first view and started a parse. Nothing here
     * sets it back, so for the rest of this object's life isNeedEngineParseData returns false,
     * even if that parse failed.
     */
    private var dataParsed = false

    /**
     * Targets only the first proxy whose tag equals the host view's tag. With no match it logs and
     * leaves every view unchanged. The overload without a View applies the height to every proxy.
     */
    override fun setMaxHeight(view: View, maxHeight: Int) {
        val viewTag = view.tag
        SDPLog.logInfo(TAG, "$cardUK,setMaxHeight, entranceViewTag:$viewTag, maxHeight:$maxHeight")
        val targetView = getOrderedViews(engineViewMap).find { it.tag == viewTag }

        if (targetView == null) {
            SDPLog.logError(TAG, "$cardUK,setMaxHeight error, targetView is null")
            return
        }

        SDPLog.logDebug(TAG, "$cardUK,setMaxHeight success!")
        targetView.setMaxHeight(maxHeight)
    }

    /**
     * Applies to every ordered view, unlike the overload that takes a View and changes one.
     */
    override fun setMaxWidth(maxWidth: Int) {
        SDPLog.logInfo(TAG, "$cardUK,setMaxWidth, maxWidth = $maxWidth, simpleCardInfo:${getSimpleCardInfo()}")
        getOrderedViews(engineViewMap).forEach {
            it.setMaxWidth(maxWidth)
        }
    }

    /**
     * Kept only to satisfy the interface: the color is dropped, and only the two-argument overload
     * has any effect.
     */
    override fun setWidgetColor(color: Int) {
        SDPLog.logInfo(TAG, "$cardUK,setWidgetColor deprecated, do nothing")
    }

    override fun setWidgetColor(color: Int, isColorReversed: Boolean) {
        SDPLog.logInfo(TAG, "$cardUK,setWidgetColor color:$color, isColorReversed:$isColorReversed")
        getOrderedViews(engineViewMap).forEach {
            // Color and reversal reach each engine view's widget color (setCardVisibility hands them on).
            it.setCardVisibility(color, isColorReversed)
        }
    }

    /**
     * Same tag match as setMaxHeight(view, maxHeight); on a miss no width is applied.
     */
    override fun setMaxWidth(view: View, maxWidth: Int) {
        val viewTag = view.tag
        SDPLog.logInfo(TAG, "$cardUK,setMaxWidth, entranceViewTag:$viewTag, maxWidth:$maxWidth")
        val targetView = getOrderedViews(engineViewMap).find { it.tag == viewTag }

        if (targetView == null) {
            SDPLog.logError(TAG, "setMaxWidth error, targetView is null")
            return
        }

        SDPLog.logDebug(TAG, "$cardUK,setMaxWidth success!")
        targetView.setMaxWidth(maxWidth)
    }

    override fun setMaxHeight(maxHeight: Int) {
        SDPLog.logInfo(TAG, "$cardUK,setMaxHeight, maxHeight = $maxHeight, simpleCardInfo:${getSimpleCardInfo()}")
        getOrderedViews(engineViewMap).forEach {
            it.setMaxHeight(maxHeight)
        }
    }

    /**
     * Used by getViewProperty, setDynamicConfiguration and setViewStatusListener, while the other
     * per-view methods repeat the same tag search inline. It returns the first match in
     * ordered-view order, so if two proxies share a tag the earlier one wins.
     */
    private fun findTargetView(viewTag: Any): EngineViewProxy? {
        SDPLog.logInfo(TAG, "$cardUK,findTargetView, viewTag = $viewTag")
        // 根据view获取targetView
        val targetView = getOrderedViews(engineViewMap).find {
            it.tag == viewTag
        }
        // The list of tags is built only on a miss, so the log shows which tags were available.
        if (targetView == null) {
            val tags = StringBuilder()
            getOrderedViews(engineViewMap).forEach {
                tags.append("tag : ").append(it.hostView.tag).append(" ")
            }
            SDPLog.logInfo(TAG, "$cardUK,findTargetView return, cause not found targetView $tags")
        }
        return targetView
    }

    /**
     * A null result still yields an object: type and source become empty strings and data stays
     * null.
     */
    private fun toRawData(rawData: ImageResult?): EngineRawData {
        return EngineRawData(rawData?.type ?: "", rawData?.source ?: "", rawData?.data)
    }

    /**
     * Converts depth first by recursion, so stack depth grows with tree depth. Children keep their
     * source order, and attributes are copied into a new HashMap, so later changes to the node's
     * map do not show up in the result.
     */
    private fun toTreeNode(node: SeedlingNode): EngineTreeNodeData {
        val childList = mutableListOf<EngineTreeNodeData>()
        val treeNodeData =
            EngineTreeNodeData(node.type, node.id, HashMap(node.attributes), childList)
        node.children.forEach {
            childList.add(toTreeNode(it))
        }
        return treeNodeData
    }

    private fun toRootNode(node: SeedlingNode?): EngineTreeNodeData? {
        if (node == null) {
            SDPLog.logVerbose(TAG, "$cardUK,rootNode is null")
            return null
        }
        return toTreeNode(node)
    }


    /**
     * Never returns null: a null input gives an empty map. LinkedHashMap keeps keys in the input's
     * iteration order.
     */
    private fun toRawDataMap(rawDataMap: Map<String, ImageResult>?): Map<String, EngineRawData> {
        val rawDataMap2 = LinkedHashMap<String, EngineRawData>()
        if (rawDataMap == null) {
            SDPLog.logVerbose(TAG, "$cardUK,rawDataMap is null")
            return rawDataMap2
        }
        rawDataMap.forEach { (key, value) ->
            rawDataMap2[key] = toRawData(value)
        }
        return rawDataMap2
    }

    /**
     * Icon, key info and extra info come from the engine's PromptData, while milestone, importance
     * and visibility come from the parsed options.
     */
    private fun createUIData(uData: PromptData, optionsBean: OptionsBean) = SeedlingUIData(
        uData.icon,
        uData.keyInfo,
        uData.extraInfo,
        optionsBean.isMilestone,
        optionsBean.importance,
        resolveShouldShow(optionsBean),
    )

    /**
     * Both the base rule and the local flag must allow it. For example, base true with dataParsed
     * true gives false.
     */
    override fun isNeedEngineParseData(): Boolean {
        return super.isNeedEngineParseData() && !dataParsed
    }

    /**
     * Each view's tag is added to updateTags before that view parses the data, so the tag is
     * already recorded if parseLiteData throws for it.
     */
    override fun onEngineUpdate(data: String) {
        getOrderedViews(engineViewMap).forEach {
            updateTags.add(it.tag.toString())
            it.parseLiteData(data)
        }
    }

    /**
     * Registers only when the entrance asks for parse callbacks. The listener goes to the first
     * ordered view alone; with no views, nothing is registered and no success is logged.
     */
    override fun onChannelCreated() {
        if (!entrance.needParseDataCallback()) {
            SDPLog.logInfo(TAG, "$cardUK,registerParseDataCallbackIfNeed entrance:$entrance, not need, just ignore")
            return
        }

        val methodName = "registerParseDataCallbackIfNeed"
        val liteCallback = object : ImageLoadCallback { override fun onDataParsed(uData: PromptData?, options: String?) {
            if (uData == null) {
                SDPLog.logError(
                    TAG,
                    "$cardUK,$methodName error, because uData is null, simpleCardInfo:${getSimpleCardInfo()}"
                )
                return
            }
            SDPLog.logInfo(
                TAG,
                "$cardUK,$methodName receive uData from lite engine, simpleCardInfo:${getSimpleCardInfo()}"
            )
            // Covers options being null (the !! throws) and failures in parseOptions, reporting or
            // notifying. All of these are only logged, so the entrance simply gets no
            // notification.
            runCatching {
                val optionsBean = DataUtils.parseOptions(options!!)
                val uiData = createUIData(uData, optionsBean)
                DataReporter.report(entrance, uiData, uData.voice)
                // Reporting comes before the reply, so a failure in parseDataAndReply still leaves
                // the report sent.
                parseDataAndReply(options, optionsBean, uiData)
            }.onFailure {
                SDPLog.logError(TAG, "$cardUK,$methodName onFailure ${it.message}")
            }
        } }

        getOrderedViews(engineViewMap).firstOrNull()?.run {
            SDPLog.logInfo(TAG, "$cardUK,registerParseDataCallbackIfNeed success, viewTag:${this.tag}")
            setLiteCallback(liteCallback)
        }
    }

    override fun getCardEngineType(): SeedlingCardEngineType {
        val seedlingCardType = SeedlingCardEngineType.ENGINE_TYPE_LITE
        SDPLog.logInfo(TAG, "$cardUK,getSeedlingCardType,return $seedlingCardType")
        return seedlingCardType
    }

    /**
     * The callback is never invoked, so callers waiting on it get no answer.
     */
    override fun getIntentList(callback: StartActivityCallback) {
        SDPLog.logInfo(TAG, "$cardUK,${::getIntentList.name} deprecated")
    }

    /**
     * A null result means either that no proxy matched the view's tag or that the proxy itself
     * returned null; callers cannot tell these apart.
     */
    override fun getViewProperty(view: View, key: String): Any? {
        SDPLog.logInfo(TAG, "$cardUK,${::getViewProperty.name}, key = $key")
        val viewTag = view.tag
        val targetView = findTargetView(viewTag)

        if (targetView == null) {
            SDPLog.logWarn(
                TAG,
                "$cardUK,${::getViewProperty.name} return, cause not found targetView" +
                        "view = $view, iSeedling = $this"
            )
            return null
        }

        return targetView.getViewProperty(view, key)
    }

    /**
     * Matches by tag like setMaxHeight; on a miss nothing is forwarded.
     */
    override fun notifyCanStartAnimation(view: View, canStartAnimation: Boolean) {
        val viewTag = view.tag
        SDPLog.logInfo(
            TAG,
            "$cardUK,notifyCanStartAnimation, canStartAnimation:$canStartAnimation, entranceViewTag:$viewTag"
        )
        val targetView = getOrderedViews(engineViewMap).find { it.tag == viewTag }

        if (targetView == null) {
            SDPLog.logError(TAG, "$cardUK,notifyCanStartAnimation error, targetView is null")
            return
        }

        SDPLog.logDebug(TAG, "$cardUK,notifyCanStartAnimation success!")
        // The animation permission goes to the host view and the card (setTouchEnabled hands it on).
        targetView.setTouchEnabled(canStartAnimation)
    }

    /**
     * Only system UI entrances may reset views, and then every ordered view is reset. Any other
     * entrance is logged and ignored.
     */
    override fun notifyLiteReload() {
        if (!entrance.isSystemUI()) {
            SDPLog.logError(TAG, "$cardUK,${::notifyLiteReload.name} simpleCardInfo:${getSimpleCardInfo()}, not systemUI entrance, do nothing")
            return
        }

        SDPLog.logInfo(TAG, "$cardUK,${::notifyLiteReload.name} simpleCardInfo:${getSimpleCardInfo()}, start notifyLiteReload!")
        this.getOrderedViews(engineViewMap).forEach {
            it.resetView()
        }
    }

    /**
     * Installs a one-off ImageLoadCallback on the first ordered view and feeds it the data. The
     * result arrives later through either onNodeTreeDataUpdated or onDataParsed. With no views,
     * dataParsed stays false and the callback is never called.
     */
    override fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback) {
        val methodName = "$cardUK,parseDataIfNeed"

        val imageLoadCallback = object : ImageLoadCallback {
            override fun onNodeTreeDataUpdated(i: Int, loadResult: LoadResult?) {
                super.onNodeTreeDataUpdated(i, loadResult)
                // A null result fails with code 1, the same code onDataParsed uses for null
                // content.
                if (loadResult == null) {
                    val errorMessage =
                        "$cardUK,$methodName onNodeTreeDataUpdated error, " +
                                "because uData is null, simpleCardInfo:${getSimpleCardInfo()}"
                    SDPLog.logError(TAG, errorMessage)
                    callback.onFailed(1, errorMessage)
                    return
                }

                // Milestone, importance and should-show are fixed at false, 0 and false, since no
                // options are parsed on this path.
                val uiData =
                    SeedlingUIData(loadResult.icon, loadResult.keyInfo, loadResult.extraInfo, false, 0, false)

                // tree data is only filled for entrances on SDK 1.2.42 or later
                if (sdkVersionCode >= 1002042) {
                    // The three fields are set in order inside one runCatching, so a failure part
                    // way keeps the fields already set. If toRootNode throws, category is filled
                    // but rootNode and rawDataMap stay as the constructor left them, and onSuccess
                    // is still called afterwards.
                    runCatching {
                        uiData.category = loadResult.category
                        uiData.rootNode = toRootNode(loadResult.rootNode)
                        uiData.rawDataMap = toRawDataMap(loadResult.rawDataMap)
                    }.onFailure {
                        SDPLog.logError(TAG, "onNodeTreeDataUpdated error:${it.message}")
                    }
                } else {
                    SDPLog.logInfo(TAG, "$cardUK,onNodeTreeDataUpdated entranceSdkVersion is blow 1.2.42")
                }

                SDPLog.logInfo(TAG, "$cardUK,onNodeTreeDataUpdated, simpleCardInfo:${getSimpleCardInfo()}")
                callback.onSuccess(uiData)
            }

            // Unlike onNodeTreeDataUpdated, this path reports the data, with the voice field,
            // before calling onSuccess.
            override fun onDataParsed(uData: PromptData?, options: String?) {
                if (uData == null) {
                    val errorMessage =
                        "$cardUK,$methodName onDataParsed error, " +
                                "because uData is null, simpleCardInfo:${getSimpleCardInfo()}"
                    SDPLog.logError(TAG, errorMessage)
                    callback.onFailed(1, errorMessage)
                    return
                }

                val seedlingUIData = SeedlingUIData(
                    uData.icon,
                    uData.keyInfo,
                    uData.extraInfo,
                    false, 0, false)
                DataReporter.report(entrance, seedlingUIData, uData.voice)

                callback.onSuccess(seedlingUIData)
            }
        }


        getOrderedViews(engineViewMap).firstOrNull()?.run {
            SDPLog.logInfo(TAG, "$cardUK,$methodName success, viewTag:${this.tag}")
            // Set before the callback is installed and the parse runs, so the flag is already true
            // if parseLiteData throws.
            dataParsed = true
            setLiteCallback(imageLoadCallback)
            parseLiteData(data)
        }
    }

    /**
     * Every ordered view gets the same AOD state; there is no entrance check here.
     */
    override fun setAODStatus(aodOn: Boolean) {
        SDPLog.logInfo(TAG, "$cardUK,${::setAODStatus.name} status:$aodOn, simpleCardInfo:${getSimpleCardInfo()}")
        getOrderedViews(engineViewMap).forEach {
            it.setAodStatus(aodOn)
        }
    }

    /**
     * The annotation only declares the checked exception for Java callers. Nothing here catches,
     * so any exception from the proxy's setDynamicConfiguration reaches the caller. An unmatched
     * tag returns after a warning.
     */
    @Throws(ParseException::class)
    override fun setDynamicConfiguration(view: View, configurations: Bundle) {
        SDPLog.logInfo(TAG, "$cardUK,${::setDynamicConfiguration.name}, configurations = $configurations")
        val viewTag = view.tag
        val targetView = findTargetView(viewTag)

        if (targetView == null) {
            SDPLog.logWarn(
                TAG,
                "$cardUK,${::setDynamicConfiguration.name} return, cause not found targetView" +
                        "view = $view, iSeedling = $this"
            )
            return
        }

        targetView.setDynamicConfiguration(configurations)
    }
    /**
     * Forwarded only for entrance type 256; any other type is logged as a warning and no view
     * changes.
     */
    override fun setScreenLocked(locked: Boolean) {
        when (entrance.entranceType) {
            256 -> {
                SDPLog.logInfo(TAG, "$cardUK,${::setScreenLocked.name}, locked = $locked, simpleCardInfo:${getSimpleCardInfo()}")
                getOrderedViews(engineViewMap).forEach {
                    it.setScreenLocked(locked)
                }
            }

            else -> {
                SDPLog.logWarn(TAG, "$cardUK,${::setScreenLocked.name} error. because entrance is $entrance")
            }
        }
    }

    override fun setSecondaryScreenCapsuleDarkMode(
        isDarkMode: Boolean,
        isNeedAnimation: Boolean,
        duration: Int
    ) {
        // Types 256 and 512 both pass the mode, animation flag and duration unchanged to every
        // view; other types are logged as errors.
        when (entrance.entranceType) {
            256, 512 -> {
                SDPLog.logInfo(
                    TAG,
                    "$cardUK,${::setSecondaryScreenCapsuleDarkMode.name}, isDarkMode:$isDarkMode, " +
                            "isNeedAnimation:$isNeedAnimation, duration:$duration, simpleCardInfo:${getSimpleCardInfo()}"
                )
                getOrderedViews(engineViewMap).forEach {
                    it.updateDisplayMode(isDarkMode, isNeedAnimation, duration)
                }
            }

            else -> SDPLog.logError(
                TAG,
                "$cardUK,${::setSecondaryScreenCapsuleDarkMode.name}, not secondary entrance, do nothing"
            )
        }
    }

    /**
     * A null listener is passed on unchanged to the matched proxy.
     */
    override fun setViewStatusListener(view: View, iViewStatusListener: IViewStatusListener?) {
        SDPLog.logInfo(TAG, "$cardUK,${::setViewStatusListener.name}, listener = $iViewStatusListener")
        val viewTag = view.tag
        val targetView = findTargetView(viewTag)

        if (targetView == null) {
            SDPLog.logWarn(
                TAG,
                "$cardUK,${::setViewStatusListener.name} return, cause not found targetView" +
                        "view = $view, iSeedling = $this"
            )
            return
        }

        targetView.setStatusListener(iViewStatusListener)
    }

    companion object {
        private const val TAG = "LiteSeedling"
    }
}
