/*
 * Predicate that passes every config outside category 1. For category 1 it uses the Boolean from
 * QuickAppUtils.lazyPrimary.value.get(), and a false result drops the config and records it in the
 * extraMap bucket for category 1.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.vo.toCardConfigExtraVO
import com.oplus.ums.card.middle.quickapp.QuickAppUtils

class QuickAppFilter(private val repository: CardConfigRepository,
                     private val extraMap: MutableMap<Int, MutableList<Any>>):(CardConfigPo)->Boolean {
    override fun invoke(config: CardConfigPo): Boolean {
        val cardConfigValid =
            if (config.category == 1) {
                // The result is fetched for each config and is not cached here, so every category
                // 1 entry in the sequence queries it again.
                QuickAppUtils.lazyPrimary.value.get()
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
