/*
 * Predicate that rejects a config only when its category is 100 and FeatureOption.isFeatureFlagK
 * is set, reading the flag on each call. A rejected config is added to the extraMap bucket for its
 * category as a CardConfigExtraVO, and every other config passes.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.vo.toCardConfigExtraVO

class FeatureOptionFilter(
    private val repository: CardConfigRepository,
    private val extraMap: MutableMap<Int, MutableList<Any>>
) : (CardConfigPo)->Boolean{
    override fun invoke(config: CardConfigPo): Boolean {
        // For example, category 100 passes while the flag is false, and category 1 passes whatever
        // the flag holds.
        val cardConfigValid =
            if (config.category == 100 && FeatureOption.isFeatureFlagK) {
                false
            } else {
                true
            }
        if (!cardConfigValid) {
            // 将无效的配置信息的存入map
            CardConfigRepository.getOrCreateBucket(config.category, extraMap)
                .add(config.toCardConfigExtraVO(2))
        }
        return cardConfigValid
    }
}
