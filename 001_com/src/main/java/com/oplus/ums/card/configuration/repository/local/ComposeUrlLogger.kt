/*
 * Builds, each time it is invoked, a log line pairing the composed instant card URL with its raw
 * config, so nothing is formatted until invoke runs.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

// composeInstantCardUrl
class ComposeUrlLogger (
    private val newUrl:String,
    private val rawCardConfig:RawCardConfigPO
):()->Any{
    override fun invoke(): Any {
        return "composeInstantCardUrl newUrl: $newUrl, rawCardConfig: $rawCardConfig"
    }
}
