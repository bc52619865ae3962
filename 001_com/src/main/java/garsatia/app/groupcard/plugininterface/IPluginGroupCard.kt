/*
 * Contract a group card plug-in implements for the host: it is set up with the host's card
 * creator, decision proxy and content proxy, builds group cards from a GroupCardInfo plus optional
 * caller parameters, and is released with destroy. createGroupCard may return null, and then no
 * card is made.
 */
package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.foundation.utils.RequiresVersionSdk

/**
 * 组卡接口
 */
interface IPluginGroupCard {
    /**
     * 创建组卡。
     *
     * @param context        插件上下文。
     * @param groupCardInfo   创建组卡的数据模型。
     * @param customParameter 调用方自定义参数
     * @return 创建的组卡，可能为空
     */
    @RequiresVersionSdk(version = 1002010)
    fun createGroupCard(
        context: Context,
        groupCardInfo: GroupCardInfo,
        customParameter: Bundle?
    ): IGroupCard?

    @RequiresVersionSdk(version = 1002010)
    fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    )

    /**
     * Like the other init but adds an extras map; both the map and its values may be null.
     */
    @RequiresVersionSdk(version = 10030000)
    fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        extras: Map<String, Any?>?
    )

    @RequiresVersionSdk(version = 1002010)
    fun destroy(context: Context)
}
