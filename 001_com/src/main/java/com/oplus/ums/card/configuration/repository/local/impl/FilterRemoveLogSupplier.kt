/*
 * Builds, only when invoked, the log text reporting that a config was removed by the card filter.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

/**
 * 日志延迟加载类
 *
 */
class FilterRemoveLogSupplier(val config: AppLocalCardConfig) : Function0<Any?> {
    override fun invoke(): Any? {
        return "shouldFilterCard remove:$config"
    }
}
