package groupcard

import garsatia.app.groupcard.CardGroupSdk
import android.content.Context
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugininterface.IPluginGroupCard
import garsatia.appplugin.groupcard.CardGroupInitManager
import garsatia.appplugin.groupcard.PluginGroupCardManager
import com.oplus.seedling.sdk.SeedlingSdk
import logging.LogLevelHolder

/**
 * The card SDK's side of the group card: it tells the group card plug-in the SDK's version (as
 * SeedlingSdk tells the seedling plug-in) and hands it the SDK's card creation, service decision
 * and card configurations.
 */
class GroupCardManager private constructor(private val plugin: IPluginGroupCard, private val initManager: CardGroupInitManager) {

    fun initCardGroupManager(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    ) {
        LogLevelHolder.i("GroupCardManager", "initCardGroupManager,plugin = $plugin")
        CardGroupSdk.appContext = context
        initManager.exchangeVersion(SeedlingSdk.SDK_VERSION_NAME, SeedlingSdk.SDK_VERSION_CODE)
        plugin.init(context, cardCreator, decisionProxy, contentManagerProxy)
    }

    companion object {
        private val INSTANCE by lazy { GroupCardManager(PluginGroupCardManager, CardGroupInitManager) }

        @JvmStatic
        fun instance(): GroupCardManager = INSTANCE
    }
}
