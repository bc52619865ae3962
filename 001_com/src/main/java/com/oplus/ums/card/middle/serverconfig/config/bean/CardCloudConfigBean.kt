package com.oplus.ums.card.middle.serverconfig.config.bean

import androidx.annotation.Keep

/**
 * 描述： 远程服务器配置的实体类
 **/
@Keep
data class CardCloudConfigBean(
        val superChannelServerIdList: List<String>?,
        val serverConfig: Map<String, Map<String, String>>,
        val packagesPermission: Map<String, String>,
        val cardSubscriptionExtra : Map<String, Set<String>>
)
