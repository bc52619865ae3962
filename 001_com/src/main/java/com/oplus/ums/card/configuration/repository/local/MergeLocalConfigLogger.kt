package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class MergeLocalConfigLogger(
    private val query: String,
    private val rawCardConfig: RawCardConfigPO
) : () -> Any {
    /**
     * Lazy log of the raw config type together with the query used for merging.
     */
    override fun invoke(): Any {
        return "mergeLocalCardConfig type: ${rawCardConfig.type}, query: $query"
    }
}
