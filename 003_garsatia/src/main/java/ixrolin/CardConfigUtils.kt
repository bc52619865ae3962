/*
 * Extension helpers that resolve a ServiceInfo to a CardConfigInfo for one size, test whether a
 * service can fill a size, and format a ServiceInfo for logs. transformToCardConfigInfo picks its
 * source by feature switch: the service's own decision config for that size, fixed configs for two
 * special serviceIds, or else the ContentManager's configs for the serviceId. canComposeSize gates
 * that lookup behind isSupportSize, and IxroLinHelper relies on it to choose services.
 */
package ixrolin

import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import garsatia.app.bean.CardConfigInfo
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.FeatureSwitch

private const val TAG = "IxroLinHelper"

/**
 * Returns null when no source yields a config for targetSize. Any exception inside runCatching is
 * logged and the value assigned so far, usually null, is returned.
 */
fun ServiceInfo.transformToCardConfigInfo(manager: ContentManager?, targetSize: Int): CardConfigInfo? {
    var cardConfigInfo: CardConfigInfo? = null
    runCatching {
        if (FeatureSwitch.isDecisionCardConfigEnabled()) {
            // A missing entry for targetSize gives null, which skips the decision branch and falls
            // through to the serviceId checks below.
            val cardConfig = sizeToDecisionCardConfig[targetSize]
            // settingUrl always comes from DefaultServiceHelper, not from the decision config.
            val settingUrl = DefaultServiceHelper.getSettingUrl(this)
            GCPLog.logDebug(
                TAG,
                "transformToCardConfigInfo, " +
                        "serviceId:${serviceId}, " +
                        "settingUrl=$settingUrl, " +
                        "decisionCardConfig =$cardConfig"
            )
            // Only a valid decision config is used. An invalid one is treated like a missing one.
            if (cardConfig != null && cardConfig.isValid) {
                cardConfigInfo = CardConfigInfo(
                    cardConfig.type,
                    name = cardConfig.name,
                    desc = cardConfig.desc,
                    size = cardConfig.size,
                    packageName = cardConfig.packageName,
                    componentName = cardConfig.componentName,
                    category = cardConfig.category,
                    settingUrl = settingUrl,
                    serviceId = cardConfig.serviceId
                ).apply {
                    instantCardUrl = cardConfig.instantCardUrl
                }
            } else if (serviceId == "-10") {
                // Both special serviceIds get a fixed config with size 1, whatever targetSize was
                // requested.
                cardConfigInfo =
                    CardConfigInfo(-100, size = 1, serviceId = "-10")
            } else if (serviceId == "-11") {
                cardConfigInfo =
                    CardConfigInfo(-101, size = 1, serviceId = "-11")
            } else {
                // Takes the first manager config whose size equals targetSize. A null manager or
                // no match leaves the result null.
                manager?.getCardConfigsByServiceId(serviceId)?.find {
                    it.size == targetSize
                }?.let { info ->
                    cardConfigInfo = info
                }
            }
        } else {
            // With the switch off, the manager lookup is the only source.
            manager?.getCardConfigsByServiceId(serviceId)?.find {
                it.size == targetSize
            }?.let { info ->
                cardConfigInfo = info
            }
        }
    }.exceptionOrNull()?.let {
        GCPLog.logError(TAG, "transformToCardConfigInfo error, msg = ${it.message}")
    }
    GCPLog.logDebug(
        TAG,
        "transformToCardConfigInfo, " +
                "serviceId:${serviceId}, " +
                "targetSize:${targetSize}, " +
                "cardConfigInfo:${cardConfigInfo}"
    )
    return cardConfigInfo
}

fun ContentManager?.canComposeSize(serviceInfo: ServiceInfo, size: Int): Boolean {
    // The && short-circuits, so the config lookup and its logging run only for sizes the service
    // declares.
    return serviceInfo.isSupportSize(size) && (serviceInfo.transformToCardConfigInfo(this, size) != null)
}

fun ServiceInfo.serviceInfoToString(): String {
    // With the switch on, the fields are listed explicitly, including intentPosition. Otherwise
    // the type's own toString is used.
    return if (FeatureSwitch.isIntentPositionEnabled()) {
        "ServiceInfo(serviceId:$serviceId," +
                " serviceType:$serviceType," +
                " supportCardSizes:$supportCardSizes," +
                " sceneId:$sceneId," +
                " serviceLevel:$serviceLevel," +
                " isSceneFocus:$isSceneFocus," +
                " score:$score," +
                " intentPosition:$intentPosition," +
                " supportEntrance:$supportEntrance," +
                " timeStamp:$timeStamp," +
                " forceRebuild:$forceRebuild," +
                " isGuaranteedCard:$isGuaranteedCard," +
                " subdomain:$subdomain," +
                " groupPriority:$groupPriority)"
    } else this.toString()
}
