/*
 * Lazy log-message supplier that formats one map entry's key with its client check result.
 */
package com.garsatia.server.content.discover.discover.switchs

class ClientResultMessage(private val entry: Map.Entry<*, *>, private val result: Boolean): () -> Any? {
    override fun invoke(): Any = "checkClientResult ${entry.key} = $result"
}
