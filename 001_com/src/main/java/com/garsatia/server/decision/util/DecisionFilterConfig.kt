/*
 * Wraps a kept data record that pairs an enable flag with a whitelist string.
 */
package com.garsatia.server.decision.util

import androidx.annotation.Keep

class DecisionFilterConfig {
    @Keep
    data class Data(
        val enable: Boolean,
        val whitelist: String
    )
}
