/*
 * Predicate that rejects a config only when its type is 222220070 and
 * FeatureOption.isElementHidden.value is true, reading the value on each call. A rejected config
 * is converted with toCardConfigExtraVO(2) and added to extraMap, and every other config passes.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.vo.toCardConfigExtraVO

class HiddenElementFilter(
    private val repository:CardConfigRepository,
    private val extraMap: MutableMap<Int, MutableList<Any>>
) : (CardConfigPo)->Boolean{
    override fun invoke(config: CardConfigPo): Boolean {
        val cardConfigValid =
            if (config.type == 222220070 && FeatureOption.isElementHidden.value) {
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
