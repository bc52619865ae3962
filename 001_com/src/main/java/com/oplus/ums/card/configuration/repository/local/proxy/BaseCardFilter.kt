package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.repository.local.RawCardConfigSource

/**
 * Subclasses supply priority and filtering; filter may return null instead of a list.
 */
abstract class BaseCardFilter<M> : RawCardConfigSource {

    abstract override val priority: Int

    abstract fun filter(configs: List<M>): List<M>?

    abstract override fun init()

    // No-op by default; subclasses may record the valid types.
    open fun setValidTypes(validTypes: ArrayList<RawCardConfigPO?>) {
    }

    // Every config is accepted by default.
    open fun isValid(po: RawCardConfigPO?): Boolean {
        return true
    }
}
