/*
 * Builds the long-press popup menus for a group card, along with the feedback dialogs and
 * statistics behind their items. getPopup is the entry point: it debounces presses against
 * lastClickTime, may show a guide dialog instead, flattens the touched ChildCardInfo into a
 * StatisticData, and then picks a sell-mode, normal, child or container popup. Each menu is a list
 * of PopupItems made by createPopupItem, whose click listeners open settings activities or
 * feedback dialogs, or send statistics through IServiceDecisionProxy and StatisticsReporter.
 * Feedback dialogs report their show, cancel and result events through FeedbackController objects,
 * one kind for a single card and one for a batch.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.groupcard.broadcast.AdviceHostHelper
import app.groupcard.broadcast.BuildFeatures
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.GuideDialogHelper
import app.groupcard.broadcast.SceneUtils
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_10
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_48
import ixrolin.IxroLinManager
import ixrolin.ChildCardInfo
import com.oplus.groupcard.plugin.utils.GCPLog
import device.DeviceCheck
import helper.ContextHelper
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.popup.PopupItem
import garsatia.app.groupcard.popup.PopupItemId
import garsatia.app.groupcard.popup.PopupLocation
import garsatia.appplugin.groupcard.feedback.FeedbackConfig
import garsatia.appplugin.groupcard.feedback.FeedbackController
import garsatia.appplugin.groupcard.feedback.FeedbackDialogFactory
import garsatia.appplugin.groupcard.feedback.Feedback2
import garsatia.appplugin.groupcard.feedback.FeedbackResult
import garsatia.appplugin.groupcard.feedback.NoOpFeedback
import garsatia.appplugin.groupcard.feedback.ANIMATION_STYLE_ID
import garsatia.appplugin.groupcard.feedback.buildFeedback
import garsatia.appplugin.groupcard.feedback.getFeedbackMappings
import garsatia.appplugin.groupcard.feedback.shouldShowFeedback
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.decision.ServiceInfo
import garsatia.decision.StatisticsBean
import registry.RemoveServicesCache
import app.searchbar.DisplayStateProvider
import app.groupcard.permission.GroupCardPermissionManager
import app.groupcard.permission.StatusHelper
import statistics.StatisticsReporter
import java.util.UUID
import kotlin.math.abs

private const val TAG = "PopupHelper"

/**
 * Elapsed-realtime timestamp that only setLastClickTime writes and getPopup's debounce reads. It
 * starts at 0, so the first press is blocked only if realtime itself is within 800 ms of boot.
 */
private var lastClickTime: Long = 0
/**
 * Created on the first getDisplayStateProvider call, not when the file loads. Kotlin's default
 * lazy synchronizes that first creation, so later reads share one provider.
 */
private val displayStateHolder = lazy(DisplayStateProviderFactory)
/**
 * Parsed once and returned by getRemoveGroupCardUri, so every caller gets the same Uri instance.
 */
private val removeGroupCardUri: Uri =
    Uri.parse("content://com.oplus.garsatia.ums.RemoveGroupCardProvider")

/**
 * Builds the menu for a press on the container rather than a child card: a settings item, then an
 * edit-default-card item when its guards pass, then the optional callback item, all centred. When
 * called from getPopup, isUmsSellMode is always false here because sell mode is branched off
 * before this call.
 */
private fun getContainerPopup(
    context: Context,
    hostId: Int,
    entranceType: Int,
    isHomeScene: Boolean,
    showCallbackItem: Boolean,
    callback: ((Any?) -> Unit)?,
    isUmsSellMode: Boolean
): Popup {
    GCPLog.d(TAG, "getContainerPopup isHomeScene=$isHomeScene")
    val popupItems = ArrayList<PopupItem>()
    // The settings item always comes first. StatusHelper.isExport only swaps its label; the click
    // still opens the top settings page and reports the settings event.
    popupItems.add(
        createPopupItem(
            context,
            PopupItemId.SETTING,
            R.drawable.card_popup_cardset_ic,
            if (StatusHelper.isExport(context)) {
                R.string.set_card_empty_view
            } else {
                R.string.set_card
            },
        ) {
            onContainerSettingClick(context, hostId, entranceType)
        })
    // isHomeScene is passed through unchanged, and addEditDefaultCardItem adds nothing unless it
    // is true and its other checks pass.
    addEditDefaultCardItem(context, popupItems, isHomeScene, isUmsSellMode)
    addCallbackSettingItem(context, popupItems, showCallbackItem, callback)
    return Popup(PopupLocation.CENTER, popupItems)
}

/**
 * Passes a null subDomain, so a container press always opens the top settings page with no
 * fragment argument.
 */
private fun onContainerSettingClick(context: Context, hostId: Int, entranceType: Int) {
    startAdviceSetting(context, null)
    reportGroupCardSettingsStatistics(hostId = hostId, entranceType = entranceType)
}

private fun getDisplayStateProvider(): DisplayStateProvider {
    return displayStateHolder.value
}


/**
 * Builds the menu for a pressed child card. Items are appended in a fixed order: feedback or
 * stop-recommend items plus a divider (skipped for must-recommend cards), the more-settings item
 * for default services, the settings item, the edit-default-card item, the callback item, and
 * finally guide items under scheme 2. finalRank decides the popup's side.
 */
private fun getChildPopup(
    context: Context,
    decisionProxy: IServiceDecisionProxy,
    statisticData: StatisticData,
    sceneId: Long?,
    forceMustRecommend: Boolean,
    skipGuide: Boolean,
    showCallbackItem: Boolean,
    callback: ((Any?) -> Unit)?,
    isUmsSellMode: Boolean
): Popup {
    val feedback = statisticData.feedback
    GCPLog.d(
        TAG,
        "getChildPopup: feedback: $feedback, mustRecommend: ${statisticData.isMustRecommend}, " +
                "dialogAnimationResId: $ANIMATION_STYLE_ID"
    )

    val popupItems = ArrayList<PopupItem>()

    // Must-recommend cards get no opt-out, so neither the feedback items nor the divider appear.
    // For example, forceMustRecommend=true in getPopup always skips this block.
    if (!statisticData.isMustRecommend && !isUmsSellMode) {
        // When the service carries feedback configs, the per-code feedback items take the place of
        // the single stop-recommend item.
        if (shouldShowFeedback(feedback)) {
            popupItems.addAll(createFeedbackItems(context, decisionProxy, statisticData))
        } else {
            popupItems.add(
                createPopupItem(
                    context,
                    PopupItemId.CARD_NOT_RECOMMEND,
                    R.drawable.card_popup_delete_ic,
                    R.string.stop_recommend,
                ) { view ->
                    if (statisticData.isMustRecommend || statisticData.cardType <= 0) {
                        // Reached when cardType is 0 or negative, such as the -1 default getPopup
                        // uses when childCardInfo or its config is missing. The user only sees a
                        // toast, and no statistic is sent.
                        GCPLog.d(TAG, "addFenroLiaItem no more recommendations")
                        Toast.makeText(
                            context,
                            R.string.no_more_recommendations,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Sends the decision-service statistic first, with a fresh random UUID as
                        // its id, then the StatisticsReporter event. getExtraMap gives null extras
                        // when SDK_1_2_10 is unsupported.
                        decisionProxy.sendStatistics(
                            StatisticsBean(
                                UUID.randomUUID().toString(),
                                statisticData.serviceId,
                                System.currentTimeMillis(),
                                3,
                                statisticData.category,
                                null,
                                statisticData.finalRank,
                                getExtraMap(statisticData)
                            )
                        )
                        reportChildUnrecommendedStatistics(
                            statisticData.hostId,
                            statisticData.entranceType,
                            statisticData.serviceId,
                            statisticData.cardType,
                            statisticData.intentId,
                            statisticData.policy,
                            statisticData.finalRank
                        )
                    }
                }
            )
        }
        // The divider is a PopupItem with no icon or text view, only an inflated layout in the
        // fourth slot, and an empty click listener.
        popupItems.add(
            PopupItem(
                PopupItemId.DIVIDER,
                null,
                null, LayoutInflater.from(context).inflate(R.layout.gc_cards_popup_divider_item, null, false)
            ) { })
    }
    // Adds nothing in sell mode, for non-default services, or when the card's setting action or
    // package is missing.
    addChildCardSettingItem(context, popupItems, statisticData, isUmsSellMode)
    popupItems.add(
        createPopupItem(
            context,
            PopupItemId.SETTING,
            R.drawable.card_popup_cardset_ic,
            if (StatusHelper.isExport(context)) {
                R.string.set_card_empty_view
            } else {
                R.string.set_card
            },
        ) {
            onChildSettingClick(statisticData, context)
        })
    // Counts as home scene if either the card's own sceneId or the caller's sceneId is 210000000L.
    // The card's sceneId is 0 when SDK_1_2_10 is unsupported, so in that case only the caller's
    // value can enable the item.
    addEditDefaultCardItem(
        context,
        popupItems,
        statisticData.sceneId == 210000000L || sceneId == 210000000L,
        isUmsSellMode
    )
    addCallbackSettingItem(context, popupItems, showCallbackItem, callback)

    // RemoveServicesCache.sceneType is read each time a popup is built, so the same card can get
    // guide items or not depending on that shared value at that moment.
    val scheme = RemoveServicesCache.sceneType
    GCPLog.i(TAG, "getChildPopup scheme:$scheme")
    return when (scheme) {
        // scheme 2 may add the recommendation guide items
        2 -> {
            // With skipGuide the items are returned as built. Otherwise GuideDialogHelper may
            // return a different list, using the caller's sceneId when it is non-null and the
            // card's own otherwise.
            val finalPopupItems = if (skipGuide) {
                popupItems
            } else {
                GuideDialogHelper.addRecommendItems(
                    context, popupItems,
                    sceneId ?: statisticData.sceneId,
                    forceMustRecommend
                )
            }
            Popup(getPopupLocation(statisticData.finalRank), finalPopupItems)
        }

        else -> {
            Popup(getPopupLocation(statisticData.finalRank), popupItems)
        }
    }
}


private fun onChildSettingClick(statisticData: StatisticData, context: Context) {
    // Home-scene cards whose serviceId is listed in SceneConfig.INSTANCE.cardTypes open the general
    // settings page and not their subDomain page.
    if (statisticData.sceneId == 210000000L && SceneConfig.INSTANCE.cardTypes.contains(
            statisticData.serviceId
        )
    ) {
        startAdviceSetting(context, null)
    } else {
        startAdviceSetting(context, statisticData.subDomain)
    }
    // The settings event is reported with the card's hostId and entranceType whichever page was
    // opened.
    reportGroupCardSettingsStatistics(
        hostId = statisticData.hostId,
        entranceType = statisticData.entranceType
    )
}

/**
 * Opens the default-card editor in a fixed package. NEW_TASK lets the start work from a
 * non-Activity context, and any failure to start is only logged.
 */
private fun startDefaultCardSetting(context: Context) {
    GCPLog.d(TAG, "startDefaultCardSetting")
    runCatching {
        val intent = Intent("oplus.intent.action.EDIT_DEFAULT_CARD")
            .setPackage("com.oplus.garsatia.ums")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }.onFailure { t ->
        GCPLog.e(TAG, "startAdviceSetting error: $t")
    }
}


/**
 * Shows one feedback dialog for a whole list of cards. Each dialog event becomes one statistic per
 * StatisticData, sent in a single sendStatisticsList call. The event is then passed to
 * resultToLauncherCallback as 1 for a chosen result or 0 for show or cancel. The dialog uses
 * TURN_OFF_REMINDER, an empty name and code 001, and is created on the host context.
 */
fun showTurnOffReminderFeedback(
    context: Context,
    cfg: FeedbackConfig,
    statisticDataList: List<StatisticData>,
    serviceDecisionProxy: IServiceDecisionProxy,
    resultToLauncherCallback: (Any?) -> Unit,
) {
    val dialog = FeedbackDialogFactory.create(
        context = ContextHelper.getHostContext(context),
        name = "",
        popupItemId = PopupItemId.TURN_OFF_REMINDER,
        feedbackConfig = cfg,
        callback = createBatchFeedbackCallback(
            statisticDataList, serviceDecisionProxy, "001", resultToLauncherCallback
        )
    )
    dialog.show()
}

/**
 * Wraps a feedback config in a click listener chosen by its code: 002 opens the uninterested
 * dialog, 001 the not-recommend dialog, and any other code only logs. The title and host context
 * are resolved once when the listener is made, not on each click.
 */
private fun createFeedbackClickListener(
    context: Context,
    cfg: FeedbackConfig,
    serviceDecisionProxy: IServiceDecisionProxy,
    statisticData: StatisticData
): View.OnClickListener {
    val title: String = statisticData.serviceName ?: ""
    val hostContext = ContextHelper.getHostContext(context)

    return when (cfg.code) {
        "002" -> {
            View.OnClickListener { view ->
                onUninterestedClick(
                    hostContext, title, cfg, statisticData, serviceDecisionProxy, view
                )
            }
        }

        "001" -> {
            View.OnClickListener { view ->
                onNotRecommendClick(
                    hostContext, title, cfg, statisticData, serviceDecisionProxy, view
                )
            }
        }

        else -> {
            View.OnClickListener { view ->
                onUnknownCodeClick(cfg, view)
            }
        }
    }
}

/**
 * Opens the feedback dialog for code 002 with the CARD_NOT_RECOMMEND item id. Its events are
 * reported through createFeedbackCallback with that same code, so even a cancel records statistic
 * type 3.
 */
private fun onUninterestedClick(
    context: Context,
    title: String?,
    cfg: FeedbackConfig,
    statisticData: StatisticData,
    serviceDecisionProxy: IServiceDecisionProxy,
    view: View
) {
    GCPLog.d(TAG, "click CARD_UNINTERESTED")
    val dialogCallback = createFeedbackCallback(
        statisticData,
        serviceDecisionProxy,
        "002"
    )
    val dialog = FeedbackDialogFactory.create(
        context = context,
        name = title ?: "",
        popupItemId = PopupItemId.CARD_NOT_RECOMMEND,
        feedbackConfig = cfg,
        callback = dialogCallback
    )
    dialog.show()
}

/**
 * Mirrors onUninterestedClick but uses code 001 and the TURN_OFF_REMINDER item id, so a cancel
 * records statistic type 6 instead of 3 in reportFeedbackChoose.
 */
private fun onNotRecommendClick(
    context: Context,
    title: String?,
    cfg: FeedbackConfig,
    statisticData: StatisticData,
    serviceDecisionProxy: IServiceDecisionProxy,
    view: View
) {
    GCPLog.d(TAG, "click CARD_NOT_RECOMMEND")
    val dialogCallback = createFeedbackCallback(
        statisticData,
        serviceDecisionProxy,
        "001"
    )
    val dialog = FeedbackDialogFactory.create(
        context = context,
        name = title ?: "",
        popupItemId = PopupItemId.TURN_OFF_REMINDER,
        feedbackConfig = cfg,
        callback = dialogCallback
    )
    dialog.show()
}

private fun onUnknownCodeClick(cfg: FeedbackConfig, view: View) {
    GCPLog.d(TAG, "click unknown code ${cfg.code}")
}

/**
 * Only 002 maps to CARD_NOT_RECOMMEND; 001 and every other code become TURN_OFF_REMINDER. This
 * matches the ids the two dialog handlers pass for the same codes.
 */
private fun toPopupItemId(code: String): PopupItemId {
    return if (code == "002") PopupItemId.CARD_NOT_RECOMMEND else PopupItemId.TURN_OFF_REMINDER
}

/**
 * Returns one item per feedback config, in the order listed, and skips any code that
 * getFeedbackMappings has no entry for. A null feedback, or no known codes, gives an empty list.
 * Each mapping's first value is used as the icon resource and its second as the text resource.
 */
private fun createFeedbackItems(
    context: Context, decisionProxy: IServiceDecisionProxy, statisticData: StatisticData
): List<PopupItem> {
    val result = mutableListOf<PopupItem>()
    val feedback = statisticData.feedback
    if (feedback != null) {
        for (cfg in feedback.feedbackConfig) {
            val mapping = getFeedbackMappings()[cfg.code] ?: continue
            val item = createPopupItem(
                context, toPopupItemId(cfg.code),
                mapping.first, mapping.second,
                createFeedbackClickListener(
                    context, cfg, decisionProxy, statisticData
                )
            )
            result.add(item)
        }
    }
    return result
}

/**
 * The lookup depends on the decision-card switch. With it on, the first entry of
 * sizeToDecisionCardConfig names the card; with it off, the first card config for serviceId from
 * IxroLinManager's content managers does. A missing manager, an empty collection, a null name or
 * any thrown error all give an empty string, so this never returns null.
 */
fun ServiceInfo.getServiceName(): String {
    return try {
        if (FeatureSwitch.isDecisionCardEnabled()) {
            val configs = sizeToDecisionCardConfig
            configs.values.firstOrNull()?.name ?: ""
        } else {
            val configs =
                IxroLinManager.getContentManager()?.getContentManager()
                    ?.getCardConfigsByServiceId(serviceId)
            configs?.firstOrNull()?.name ?: ""
        }
    } catch (t: Throwable) {
        GCPLog.e(TAG, "ServiceInfo getName error: ${t.message}")
        ""
    }
}

/**
 * Entry point for a long press. Returns null when the press comes within 800 ms of lastClickTime
 * or when the guide dialog is shown instead; otherwise it returns a popup. Missing ChildCardInfo,
 * CardViewInfo or CardIdentity fields fall back to -1, "-1", empty or false defaults, so a press
 * with no child card still yields a full StatisticData.
 */
fun getPopup(
    context: Context, card: Card?,
    isTouchChild: Boolean, serviceDecisionProxy: IServiceDecisionProxy,
    childCardInfo: ChildCardInfo?, cardViewInfo: CardViewInfo?,
    cardIdentity: CardIdentity?,
    finalRank: Int, sceneId: Long? = null, forceMustRecommend: Boolean = false,
    skipGuide: Boolean = false, showCallbackItem: Boolean = false, callback: ((Any?) -> Unit)? = null
): Popup? {
    // abs keeps the gap positive even if lastClickTime is ahead of the clock. Example:
    // lastClickTime 10000 and realtime 10500 give delta 500, which is at most 800, so the press is
    // ignored; at 10801 it passes.
    val delta = abs(SystemClock.elapsedRealtime() - lastClickTime)
    if (delta <= 800) {
        GCPLog.i(TAG, "click popup too fast, ignore.")
        // On SDK_1_2_48 or later the card is told to leave long-press mode, because no popup
        // follows an ignored press.
        if (FeatureSwitch.isSupported(SDK_1_2_48) && card != null) {
            card.exitLongPressMode()
        }
        return null
    }

    // The guide dialog takes priority over every menu; when it shows, no menu is built at all.
    if (GuideDialogHelper.canShowGuide(context)) {
        GuideDialogHelper.showGuideDialog(context)
        GCPLog.i(TAG, "getPopup startGuideDialog")
        return null
    }
    val hostId = cardViewInfo?.hostId ?: -1
    val entranceType = cardViewInfo?.entrance?.entranceType ?: -1
    // serviceId falls back to the string "-1" here, while createChildCardData uses an empty
    // string.
    val serviceId = childCardInfo?.cardConfigInfo?.serviceId ?: "-1"
    val category = childCardInfo?.cardConfigInfo?.category ?: -1
    val cardType = childCardInfo?.cardConfigInfo?.type ?: -1
    val intentId = childCardInfo?.serviceInfo?.intentId ?: -1L
    val policy = childCardInfo?.serviceInfo?.policy ?: ""
    val serviceCategory = childCardInfo?.serviceInfo?.serviceCategory ?: -1

    // A var because forceMustRecommend below can only raise it to true, never lower it.
    var mustRecommend = childCardInfo?.serviceInfo?.cannotFenroLia ?: false
    val isGuaranteedCard = childCardInfo?.serviceInfo?.isGuaranteedCard ?: false

    val subDomain = childCardInfo?.serviceInfo?.subdomain
    val feedback = childCardInfo?.serviceInfo?.buildFeedback()
    val serviceName = childCardInfo?.serviceInfo?.let { it.getServiceName() }
    val realHostId = cardIdentity?.hostId ?: -1
    val realCardId = cardIdentity?.cardId ?: -1
    val action = childCardInfo?.cardConfigInfo?.settingUrl
    val packageName = childCardInfo?.cardConfigInfo?.packageName
    // 是否默认服务
    val defaultService = DefaultServiceHelper.isDefaultServiceId(childCardInfo?.serviceInfo)
    var childSceneId = 0L
    var serviceLevel: String? = null

    // childSceneId and serviceLevel are set together inside the let, only when SDK_1_2_10 is
    // supported and serviceInfo exists. Otherwise they stay 0 and null, and every home-scene check
    // that reads statisticData.sceneId is then false.
    if (FeatureSwitch.isSupported(SDK_1_2_10)) {
        serviceLevel = childCardInfo?.serviceInfo?.let {
            childSceneId = it.sceneId
            it.serviceLevel
        }
    }

    // Null unless the service-instance switch is on, and then it is neither logged with a value
    // nor put into any statistics map.
    val serviceInstanceId = if (FeatureSwitch.isServiceInstanceEnabled()) {
        childCardInfo?.serviceInfo?.serviceInstanceId
    } else {
        null
    }

    if (forceMustRecommend) {
        mustRecommend = true
    }
    GCPLog.i(
        TAG,
        "getPopup isTouchChild = $isTouchChild, hostId = $hostId, serviceId = $serviceId, " +
                "category = $category, cardType = $cardType, intentId = $intentId, policy = $policy, " +
                "serviceCategory = $serviceCategory, mustRecommend = $mustRecommend, " +
                "isGuaranteedCard = $isGuaranteedCard, finalRank = $finalRank, sceneId = $childSceneId, " +
                "serviceLevel = $serviceLevel,serviceInstanceId = $serviceInstanceId, " +
                "action = $action, packageName = $packageName"
    )

    // childHostId and cardId come from cardIdentity, not cardViewInfo; launchCardSetting sends
    // them as the hostId and cardId extras.
    val statisticData = StatisticData(
        hostId = hostId,
        entranceType = entranceType,
        serviceId = serviceId,
        category = category,
        cardType = cardType,
        intentId = intentId,
        policy = policy,
        serviceCategory = serviceCategory,
        isMustRecommend = mustRecommend,
        isGuaranteedCard = isGuaranteedCard,
        finalRank = finalRank,
        sceneId = childSceneId,
        serviceLevel = serviceLevel,
        serviceInstanceId = serviceInstanceId,
        subDomain = subDomain,
        serviceName = serviceName,
        feedback = feedback,
        childHostId = realHostId,
        action = action,
        packageName = packageName,
        cardId = realCardId,
        isDefaultService = defaultService
    )

    // Read once per popup, so a change in sell-mode status takes effect on the next press.
    val isUmsSellMode = StatusHelper.getSellModeStatus(context)

    // Sell mode is checked before isTouchChild. On devices without sell-mode support it falls back
    // to the plain one-item settings menu, so the child and container builders only ever receive
    // isUmsSellMode as false.
    val popup = if (isUmsSellMode) {
        GCPLog.e(TAG, "is sell mode")
        // 商用演示模式
        if (DeviceCheck.isSellModeSupported()) {
            getSellModePopup(context, serviceDecisionProxy)
        } else {
            getNormalPopup(context, isTouchChild, statisticData, showCallbackItem, callback)
        }
    } else if (isTouchChild) {
        getChildPopup(
            context, serviceDecisionProxy, statisticData,
            sceneId, forceMustRecommend, skipGuide, showCallbackItem, callback, isUmsSellMode
        )
    } else {
        // The container counts as home scene when either the card's scene id or the caller's
        // non-null sceneId equals 210000000L.
        getContainerPopup(
            context, hostId, entranceType, childSceneId == 210000000L
                    || (sceneId != null
                    && sceneId == 210000000L),
            showCallbackItem, callback, isUmsSellMode
        )
    }
    return popup
}

/**
 * Builds a one-item settings menu plus the optional callback item. A child press places it by
 * finalRank; a container press centres it.
 */
private fun getNormalPopup(
    context: Context, isTouchChild: Boolean, statisticData: StatisticData,
    showCallbackItem: Boolean, callback: ((Any?) -> Unit)?
): Popup {
    val popupItems = ArrayList<PopupItem>()
    if (isTouchChild) {
        popupItems.add(createCardSettingItem(context, true, statisticData))
        addCallbackSettingItem(context, popupItems, showCallbackItem, callback)
        return Popup(getPopupLocation(statisticData.finalRank), popupItems)
    } else {
        popupItems.add(createCardSettingItem(context, false, statisticData))
        addCallbackSettingItem(context, popupItems, showCallbackItem, callback)
        return Popup(PopupLocation.CENTER, popupItems)
    }
}

private fun createCardSettingItem(
    context: Context, isTouchChild: Boolean, statisticData: StatisticData
): PopupItem {
    // Must match onChildSettingClick: home-scene cards listed in SceneConfig.INSTANCE.cardTypes skip the
    // subDomain page.
    val useAdviceSetting =
        isTouchChild && (statisticData.sceneId != 210000000L
                || !SceneConfig.INSTANCE.cardTypes.contains(statisticData.serviceId))
    return createPopupItem(
        context,
        PopupItemId.SETTING,
        R.drawable.card_popup_cardset_ic,
        if (StatusHelper.isExport(context)) {
            R.string.set_card_empty_view
        } else {
            R.string.set_card
        },
    ) {
        // For a container press useAdviceSetting is false, so subDomain is never passed and the
        // top settings page opens.
        if (useAdviceSetting) {
            startAdviceSetting(context, statisticData.subDomain)
        } else {
            startAdviceSetting(context, null)
        }
        reportGroupCardSettingsStatistics(
            hostId = statisticData.hostId, entranceType = statisticData.entranceType
        )
    }
}

/**
 * Maps the card's rank to a side. Rank 2 gives LEFT, ranks 3 to 5 give RIGHT, and any other value,
 * such as 0, 1, 6 or a negative, gives CENTER.
 */
private fun getPopupLocation(finalRank: Int): PopupLocation {
    val popupLocation = when (finalRank) {
        2 -> PopupLocation.LEFT
        3, 4, 5 -> PopupLocation.RIGHT
        else -> PopupLocation.CENTER
    }
    GCPLog.d(TAG, "getPopupLocation finalRank = $finalRank, popupLocation = $popupLocation")
    return popupLocation
}

/**
 * Builds the fixed sell-mode menu of five service items and one info item, centred. Each service
 * item only sends a StatisticsBean with empty ids and a distinct literal from 100 to 104 as its
 * fourth argument. The info item only shows a toast and reports nothing.
 */
private fun getSellModePopup(context: Context, decisionProxy: IServiceDecisionProxy): Popup {
    GCPLog.d(TAG, "getSellModePopup")
    val popupItems = ArrayList<PopupItem>()
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_SERVICE_INTRODUCTION,
            R.drawable.card_popup_servicecard,
            R.string.introduction_of_services,
        ) { view ->
            decisionProxy.sendStatistics(
                StatisticsBean(
                    "", "", -1, 100,
                    100, null, -1
                )
            )
        })
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_BUS_SUBWAY,
            R.drawable.card_popup_bus_subway,
            R.string.bus_subway,
        ) { view ->
            decisionProxy.sendStatistics(
                StatisticsBean(
                    "", "", -1, 101,
                    100, null, -1
                )
            )
        })
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_EXPRESS_DELIVERY,
            R.drawable.card_popup_express_delivery,
            R.string.express_delivery,
        ) { view ->
            decisionProxy.sendStatistics(
                StatisticsBean(
                    "", "", -1, 102,
                    100, null, -1
                )
            )
        })
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_HIGH_SPEED_RAIL,
            R.drawable.card_popup_high_speed_rail,
            R.string.high_speed_rail_train,
        ) { view ->
            decisionProxy.sendStatistics(
                StatisticsBean(
                    "", "", -1, 103,
                    100, null, -1
                )
            )
        })
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_FLIGHT,
            R.drawable.card_popup_flight,
            R.string.flight,
        ) { view ->
            decisionProxy.sendStatistics(
                StatisticsBean(
                    "", "", -1, 104,
                    100, null, -1
                )
            )
        })
    popupItems.add(
        createPopupItem(
            context, PopupItemId.SELL_MODE_INFO,
            R.drawable.card_popup_information_ic,
            R.string.sell_mode_info,
        ) { view ->
            Toast.makeText(context, R.string.sell_mode_info, Toast.LENGTH_SHORT)
                .show()
        })
    return Popup(PopupLocation.CENTER, popupItems)
}

/**
 * The icon is set as the background of a plain View and the text comes from a string resource. The
 * fourth PopupItem slot, which the divider uses for a custom view, stays null here.
 */
private fun createPopupItem(
    context: Context, action: PopupItemId, iconResId: Int,
    textResId: Int, onClickListener: View.OnClickListener
): PopupItem {
    val iconView = View(context)
    iconView.setBackgroundResource(iconResId)
    val textView = TextView(context)
    textView.setText(textResId)
    return PopupItem(action, iconView, textView, null, onClickListener)
}

/**
 * Returns null unless SDK_1_2_10 is supported; only then is the scene map built and
 * serviceInstanceId added to it. Example: with the service-instance switch on but SDK_1_2_10 off,
 * extraMap stays null and the safe-call put is skipped. A null serviceLevel is sent as an empty
 * string.
 */
private fun getExtraMap(statisticData: StatisticData): ArrayMap<String, Any?>? {
    var extraMap: ArrayMap<String, Any?>? = null
    if (FeatureSwitch.isSupported(SDK_1_2_10)) {
        val sceneId = statisticData.sceneId
        val serviceLevel = statisticData.serviceLevel
        extraMap = buildSceneParams(sceneId, serviceLevel ?: "")
    }
    if (FeatureSwitch.isServiceInstanceEnabled()) {
        val instanceId = statisticData.serviceInstanceId
        extraMap?.put("serviceInstanceId", instanceId)
    }
    return extraMap
}

/**
 * Builds StatisticData for a child card the same way getPopup does, but from a non-null
 * ChildCardInfo and without a CardIdentity. So childHostId and cardId are -1, and a missing
 * serviceId becomes an empty string. Scene id, service level and instance id are gated by the same
 * feature switches as in getPopup.
 */
fun createChildCardData(
    hostId: Int, entranceType: Int, finalRank: Int,
    childCardInfo: ChildCardInfo
): StatisticData {
    val serviceId = childCardInfo.cardConfigInfo.serviceId ?: ""
    val category = childCardInfo.cardConfigInfo.category
    val cardType = childCardInfo.cardConfigInfo.type
    val intentId = childCardInfo.serviceInfo?.intentId ?: -1L
    val policy = childCardInfo.serviceInfo?.policy ?: ""
    val serviceCategory = childCardInfo.serviceInfo?.serviceCategory ?: -1
    val mustRecommend = childCardInfo.serviceInfo?.cannotFenroLia ?: false
    val isGuaranteedCard = childCardInfo.serviceInfo?.isGuaranteedCard ?: false
    val subdomain = childCardInfo.serviceInfo?.subdomain
    val feedback = childCardInfo.serviceInfo?.buildFeedback()
    val serviceName = childCardInfo.serviceInfo?.let { it.getServiceName() }
    val action = childCardInfo.cardConfigInfo.settingUrl
    val packageName = childCardInfo.cardConfigInfo.packageName
    // 是否默认服务
    val defaultService = DefaultServiceHelper.isDefaultServiceId(childCardInfo.serviceInfo)
    var sceneId = 0L
    var serviceLevel: String? = null
    if (FeatureSwitch.isSupported(SDK_1_2_10)) {
        serviceLevel = childCardInfo.serviceInfo?.let {
            sceneId = it.sceneId
            it.serviceLevel
        }
    }
    val serviceInstanceId = if (FeatureSwitch.isServiceInstanceEnabled()) {
        childCardInfo.serviceInfo?.serviceInstanceId
    } else null

    return StatisticData(
        hostId = hostId,
        entranceType = entranceType,
        serviceId = serviceId,
        category = category,
        cardType = cardType,
        intentId = intentId,
        policy = policy,
        serviceCategory = serviceCategory,
        isMustRecommend = mustRecommend,
        isGuaranteedCard = isGuaranteedCard,
        finalRank = finalRank,
        sceneId = sceneId,
        serviceLevel = serviceLevel,
        serviceInstanceId = serviceInstanceId,
        subDomain = subdomain,
        serviceName = serviceName,
        feedback = feedback,
        childHostId = -1,
        action = action,
        packageName = packageName,
        cardId = -1,
        isDefaultService = defaultService
    )
}

fun getRemoveGroupCardUri(): Uri {
    return removeGroupCardUri
}

/**
 * Opens the settings page whose action comes from getAdviceSettingAction. A non-blank subDomain
 * adds a fragment argument; for example, subDomain "travel" gives "context_aware_travel". A null
 * or blank subDomain opens the top page. Any failure to start is only logged.
 */
private fun startAdviceSetting(context: Context, subDomain: String? = null) {
    GCPLog.d(TAG, "startAdviceSetting, subDomain: $subDomain")
    runCatching {
        val intent = Intent(getAdviceSettingAction(context))
            .setPackage(StatusHelper.getAdvicePackage(context))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (!subDomain.isNullOrBlank()) {
            intent.putExtra(
                ":settings:fragment_args_key",
                "context_aware_${subDomain}"
            )
        }
        context.startActivity(intent)
    }.onFailure { t ->
        GCPLog.e(TAG, "startAdviceSetting error: $t")
    }
}

/**
 * Picks the intent action from the advice host's package. Each of two known packages has its own
 * action, and any other value falls back to the generic action.
 */
fun getAdviceSettingAction(context: Context): String {
    return when (AdviceHostHelper.getAdvicePackage(context)) {
        "com.oplus.garsatia.ums" -> {
            "oplus.intent.action.adviceSetting.combine.external.ums"
        }

        "com.coloros.sceneservice" -> {
            "oplus.intent.action.adviceSetting.combine.external.pas"
        }

        else -> {
            "oplus.intent.action.adviceSetting"
        }
    }
}

/**
 * Starts the card's own settings screen, using settingUrl as the intent action and the card's
 * package as its target. It passes cardType, cardId and the child's hostId as extras.
 * addChildCardSettingItem only offers this when both action and package are non-empty, and a
 * failed start is logged and swallowed.
 */
private fun launchCardSetting(context: Context, statisticData: StatisticData) {
    val action = Intent(statisticData.action)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .setPackage(statisticData.packageName)
    val bundle = Bundle()
    bundle.putInt("cardType", statisticData.cardType)
    bundle.putInt("cardId", statisticData.cardId)
    bundle.putInt("hostId", statisticData.childHostId)
    GCPLog.d(
        TAG, "launchCardSetting-> " +
                "CARD_TYPE: ${statisticData.cardType}, " +
                "CARD_ID: ${statisticData.cardId}, " +
                "HOST_ID: ${statisticData.childHostId}"
    )
    action.putExtras(bundle)
    runCatching {
        context.startActivity(action)
    }.onFailure { t ->
        GCPLog.e(TAG, "launchCardSetting error: $t")
    }
}

/**
 * Reports each dialog event for every card in the list with one sendStatisticsList call, then
 * notifies the launcher callback. attachFeedback handles only NoOpFeedback and FeedbackResult; any
 * other Feedback2 sends nothing and skips the callback.
 */
private fun createBatchFeedbackCallback(
    statisticDataList: List<StatisticData>, proxy: IServiceDecisionProxy,
    feedbackCode: String, callback: ((Any?) -> Unit)?
): FeedbackController {
    return object : FeedbackController {
        override fun attachFeedback(result: Feedback2) {
            if (result is NoOpFeedback) {
                proxy.sendStatisticsList(statisticDataList.map {
                    buildFeedbackStatistics(it, 1 to feedbackCode, null)
                })
                callback?.invoke(1)
            } else if (result is FeedbackResult) {
                proxy.sendStatisticsList(statisticDataList.map {
                    buildFeedbackStatistics(it, 1 to feedbackCode, result.results)
                })
                callback?.invoke(1)
            }
        }

        /**
         * show always records code 002 with ok 0, so buildFeedbackStatistics gives it type 3
         * whatever feedbackCode is. With the 001 code passed by showTurnOffReminderFeedback,
         * cancel gives type 6.
         */
        override fun show() {
            proxy.sendStatisticsList(statisticDataList.map {
                buildFeedbackStatistics(
                    it, 0 to "002", null
                )
            })
            callback?.invoke(0)
        }

        override fun cancel() {
            proxy.sendStatisticsList(statisticDataList.map {
                buildFeedbackStatistics(
                    it, 0 to feedbackCode, null
                )
            })
            callback?.invoke(0)
        }
    }
}

/**
 * Single-card counterpart of createBatchFeedbackCallback, with no launcher callback.
 * intentFeedbackType is read once, when the controller is created. show records ok 2 with code
 * 002, cancel records ok 0 with the click's code, and NoOpFeedback or FeedbackResult records ok 1,
 * attaching reasons only for FeedbackResult.
 */
private fun createFeedbackCallback(
    statisticData: StatisticData, proxy: IServiceDecisionProxy, feedbackCode: String
): FeedbackController {
    val feedbackType = statisticData.feedback?.intentFeedbackType
    return object : FeedbackController {
        override fun attachFeedback(result: Feedback2) {
            if (result is NoOpFeedback) {
                reportFeedbackChoose(
                    feedbackType, statisticData, proxy, 1 to feedbackCode, null
                )
            } else if (result is FeedbackResult) {
                reportFeedbackChoose(
                    feedbackType, statisticData, proxy, 1 to feedbackCode, result.results
                )
            }
        }

        override fun show() {
            reportFeedbackChoose(
                feedbackType, statisticData, proxy, 2 to "002", null
            )
        }

        override fun cancel() {
            reportFeedbackChoose(
                feedbackType, statisticData, proxy, 0 to feedbackCode, null
            )
        }
    }
}


/**
 * Builds the extras map and sends one StatisticsBean. The fourth argument is 3 when the code is
 * 002 and 6 otherwise; for example, a cancel from the 001 dialog sends 6 with ok 0, and a show
 * sends 3 with ok 2. reason is added only for non-null results, as their toString text.
 */
private fun reportFeedbackChoose(
    intentFeedbackType: Int?, statisticData: StatisticData, proxy: IServiceDecisionProxy,
    okPair: Pair<Int, String>, results: List<*>?
) {
    val bundle = ArrayMap<String, Any?>()
    bundle.put(
        "intent_feedback_type", intentFeedbackType
    )
    results?.run {
        bundle.put("reason", results.toString())
    }
    bundle["feedback_type"] = okPair.second
    bundle["ok"] = okPair.first
    bundle["serviceInstanceId"] = statisticData.serviceInstanceId
    bundle["sceneId"] = statisticData.sceneId
    val statisticsBean = StatisticsBean(
        "",
        statisticData.serviceId,
        System.currentTimeMillis(),
        if (okPair.second == "002") 3 else 6,
        statisticData.cardType,
        null,
        statisticData.finalRank,
        bundle
    )
    proxy.sendStatistics(statisticsBean)
    GCPLog.d(TAG, "reportFeedbackChoose arrayMap:$bundle")
}

/**
 * Reports with the plugin context when one is available and the SDK's app context otherwise, with
 * an empty parameter map.
 */
private fun reportEditDefaultCardStatistics() {
    GCPLog.d(TAG, "reportEditDefaultCardStatistics")
    StatisticsReporter.report(
        CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext,
        "edit_default_card_item_click",
        LinkedHashMap()
    )
}

/**
 * Numbers are sent as strings. For example, hostId 5 and entranceType -1 give host_id "5" and
 * entrance_type "-1".
 */
private fun reportGroupCardSettingsStatistics(hostId: Int, entranceType: Int) {
    val map = mapOf(
        "host_id" to hostId.toString(),
        "entrance_type" to entranceType.toString()
    )
    GCPLog.d(TAG, "reportGroupCardSettingsStatistics, $map")
    StatisticsReporter.report(
        CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext,
        "group_card_settings_action",
        map
    )
}

/**
 * Every field is turned into a string in one event, and pos carries the card's finalRank.
 */
private fun reportChildUnrecommendedStatistics(
    hostId: Int,
    entranceType: Int,
    serviceId: String,
    cardType: Int,
    intentId: Long,
    policy: String,
    pos: Int
) {
    val map = mapOf(
        "host_id" to hostId.toString(),
        "entrance_type" to entranceType.toString(),
        "service_id" to serviceId,
        "card_type" to cardType.toString(),
        "intent_id" to intentId.toString(),
        "policy" to policy,
        "pos" to pos.toString()
    )
    GCPLog.d(TAG, "reportChildUnrecommendedStatistics, $map")
    StatisticsReporter.report(
        CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext,
        "group_card_child_unrecommended_action",
        map
    )
}

/**
 * getPopup compares this time against SystemClock.elapsedRealtime, so callers must pass a value
 * from that same clock.
 */
fun setLastClickTime(time: Long) {
    lastClickTime = time
}

/**
 * Uses the same map layout and 3-or-6 rule as reportFeedbackChoose, but reads intentFeedbackType
 * from each StatisticData. It returns the bean instead of sending it, so the batch callback can
 * send a whole list at once.
 */
private fun buildFeedbackStatistics(
    statisticData: StatisticData, okPair: Pair<Int, String>, results: List<*>?,
): StatisticsBean {
    val bundle = ArrayMap<String, Any?>()
    bundle.put("intent_feedback_type", statisticData.feedback?.intentFeedbackType)
    results?.run {
        bundle.put("reason", results.toString())
    }
    bundle["feedback_type"] = okPair.second
    bundle["ok"] = okPair.first
    bundle["serviceInstanceId"] = statisticData.serviceInstanceId
    bundle["sceneId"] = statisticData.sceneId
    return StatisticsBean(
        "", statisticData.serviceId, System.currentTimeMillis(),
        if (okPair.second == "002") 3 else 6, statisticData.cardType,
        null, statisticData.finalRank, bundle
    )
}


/**
 * Offers the more-settings item only for default services outside sell mode, and only when both
 * action and packageName are non-empty, because launchCardSetting needs both to build its intent.
 */
private fun addChildCardSettingItem(
    context: Context, popupItems: MutableList<PopupItem>,
    statisticData: StatisticData, isUmsSellMode: Boolean
) {
    if (isUmsSellMode) {
        GCPLog.i(TAG, "addChildCardSettingItem, sell mode return")
        return
    }
    if (statisticData.isDefaultService) {
        if (statisticData.action.isNullOrEmpty() ||
            statisticData.packageName.isNullOrEmpty()
        ) {
            return
        }
        popupItems.add(
            createPopupItem(
                context, PopupItemId.SETTING,
                R.drawable.card_popup_more_setting_ic,
                R.string.more_setting,
            ) {
                launchCardSetting(context, statisticData)
            })
    }
}


/**
 * The guards for sell mode, a non-home scene and tablets each log and return at once. After that,
 * the item is added only when all four hold: the editor is supported, multiple scenes are
 * supported, the saved advice switch is on, and the display state is SHOW_NOT_EMPTY_VIEW.
 */
private fun addEditDefaultCardItem(
    context: Context, popupItems: MutableList<PopupItem>,
    isHomeScene: Boolean, isUmsSellMode: Boolean
) {
    if (isUmsSellMode) {
        GCPLog.i(TAG, "addEditDefaultCardItem:is sell mode return")
        return
    }
    if (!isHomeScene) {
        GCPLog.i(TAG, "addEditDefaultCardItem: isHomeScene: false, return")
        return
    }
    if (BuildFeatures.isTablet()) {
        GCPLog.i(TAG, "addEditDefaultCardItem: isTabletDevice, return")
        return
    }
    val isUmsSupportEditDefaultCard =
        DefaultServiceHelper.isSupportEditDefaultCard(context)
    val adviceSwitch = GroupCardPermissionManager.getInstance()
        .getAdviceSwitchStatus().getSavedStatus()
    val currentPermissionState = getDisplayStateProvider().getDisplayState(context)
    val isSupportMultiScene = SceneUtils.isSceneSupported()
    GCPLog.d(
        TAG,
        "addEditDefaultCardItem, isUmsSupportEditDefaultCard: $isUmsSupportEditDefaultCard, " +
                "isSupportMultiScene=$isSupportMultiScene, adviceSwitch: $adviceSwitch, " +
                "currentPermissionState: $currentPermissionState"
    )
    if (isUmsSupportEditDefaultCard && isSupportMultiScene && adviceSwitch
        && currentPermissionState == GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW
    ) {
        popupItems.add(
            createPopupItem(
                context, PopupItemId.SETTING,
                R.drawable.gc_card_setting_ic,
                R.string.set_default_card,
            ) { view ->
                onEditDefaultCardClick(context, view)

            })
    }
}

/**
 * Opens the editor and then reports the click. The report is sent even when the start failed,
 * since startDefaultCardSetting only logs errors.
 */
private fun onEditDefaultCardClick(context: Context, view: View) {
    startDefaultCardSetting(context)
    reportEditDefaultCardStatistics()
}

/**
 * Adds nothing unless showCallbackItem is true. A click invokes the callback with true, and with a
 * null callback the click does nothing.
 */
private fun addCallbackSettingItem(
    context: Context, popupItems: MutableList<PopupItem>,
    showCallbackItem: Boolean, callback: ((Any?) -> Unit)?
) {
    if (!showCallbackItem) return
    popupItems.add(
        createPopupItem(
            context,
            PopupItemId.SETTING,
            R.drawable.gc_setting_ic,
            R.string.card_callback_setting,
        ) { view ->
            callback?.invoke(true)
        })
}
