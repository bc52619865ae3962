/*
 * Lazy log-message supplier that formats either an auth check result for a map entry or a
 * delay-task decision for a DiscoveryIntent.
 */
package com.garsatia.server.content.discover.discover.switchs

import app.seedling.DiscoveryIntent

class ResultMessage private constructor(private val kind: Int, private val flag: Boolean, private val payload: Any): () -> Any? {
    constructor(entry: Map.Entry<*, *>, flag: Boolean): this(0, flag, entry)
    constructor(flag: Boolean, intent: DiscoveryIntent): this(1, flag, intent)

    /**
     * The public constructors set kind to 0 for an entry and 1 for an intent; any non-zero kind
     * takes the intent branch.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            val entry = payload as Map.Entry<*, *>
            "checkAuthResult ${entry.key} = $flag"
        }
        else -> {
            val intent = payload as DiscoveryIntent
            "canFollowDelayTask: $flag, action: ${intent.action} "
        }
    }
}
