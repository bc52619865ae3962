package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.RawCardConfigSource

/**
 * Subclasses supply priority and filtering; filter may return null instead of a list.
 */
abstract class BaseCardFilter : RawCardConfigSource {

    abstract val priority: Int

    abstract fun filter(data: List<RawCardConfigPO>): List<RawCardConfigPO>?

    abstract fun init()

    // No-op by default; subclasses may record the valid types.
    open fun updateValidTypes(validTypes: ArrayList<Int>) {
    }

    // Every config is accepted by default.
    open fun isValid(po: RawCardConfigPO?): Boolean {
        return true
    }
}
