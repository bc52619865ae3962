package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/** Builds a log message about a single raw card config; [kind] selects which message. */
class RawCardConfigLogSupplier(val config: RawCardConfigPO, val kind: Int) : () -> Any {
    /**
     * Every kind other than 0 takes the engine-version message, so only 0 selects the removal
     * text.
     */
    override fun invoke(): Any = when (kind) {
        0 -> "not support childModel remove:$config"
        else -> "filterRawConfigs checkEngineVersion, replaced:" + config.type + " of " + config.minUiEngineVer
    }
}
