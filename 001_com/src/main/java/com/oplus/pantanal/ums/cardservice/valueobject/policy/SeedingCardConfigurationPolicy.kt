/*
 * Specializes CardConfigurationPolicy in two ways. A config list is accepted only when its SHA-256
 * differs from the stored hash. A config is included only when its serviceId is non-empty and the
 * base rule also holds.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigurationPolicy
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardConfigInfoListProto
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.middle.request.ConfigHashUtil

/**
 * 种子卡配置策略，继承基类 [CardConfigurationPolicy]
 * 核心差异：过滤逻辑（只收 serviceId 非空的配置）
 */
class SeedingCardConfigurationPolicy : CardConfigurationPolicy() {

    override fun getPolicyName(): String = "SeedingCardConfigurationPolicy"

    /**
     * 判断配置列表是否已变更（通过 SHA-256 哈希比对）
     */
    override fun isConfigListAccepted(data: CardConfigInfoListProto?): Boolean {
        // Equal hashes mean the list is unchanged, so false is returned and no callback is needed.
        // A null list passes null to sha256.
        val isChanged = cardConfigInfoListSha256 != ConfigHashUtil.sha256(data?.toByteArray())
        DebugLog.infoLazy(TAG, NeedCallbackMessage(isChanged, this))
        return isChanged
    }

    override fun shouldIncludeConfig(config: CardConfig?): Boolean {
        // A null config or a null or empty serviceId gives false before super is consulted; for
        // example, serviceId "" is excluded.
        return config?.serviceId?.isNotEmpty() == true && super.shouldIncludeConfig(config)
    }

    companion object {
        private const val TAG = "SeedingCardConfigurationPolicy"
    }
}
