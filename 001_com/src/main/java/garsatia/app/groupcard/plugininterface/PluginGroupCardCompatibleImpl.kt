package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import logging.LogLevelHolder

/**
 * Fallback IPluginGroupCard: each call logs that the plug-in lacks it and does nothing (no group
 * card is created), so a plug-in of another version degrades instead of crashing. The plug-in
 * overrides what it supports.
 */
open class PluginGroupCardCompatibleImpl : IPluginGroupCard {

    override fun createGroupCard(context: Context, groupCardInfo: GroupCardInfo, customParameter: Bundle?): IGroupCard? {
        defaultLog("createGroupCard")
        return null
    }

    override fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    ) {
        defaultLog("init")
    }

    override fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        extras: Map<String, Any?>?
    ) {
        defaultLog("init with extras")
    }

    override fun destroy(context: Context) {
        defaultLog("destroy")
    }

    private fun defaultLog(methodName: String) {
        LogLevelHolder.e(TAG, "warning, default impl! maybe version is not compatible, methodName:$methodName")
    }

    /**
     * Kept so the companion survives code shrinking.
     */
    @Keep
    companion object {
        private const val TAG = "PluginGroupCardCompatibleImpl"
    }
}
