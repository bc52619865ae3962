/*
 * Produces one of four log messages, chosen by kind, casting the stored value to the type that
 * kind expects only when invoked.
 */
package com.garsatia.server.content.discover.net

import java.io.File
import app.seedling.SeedlingCacheInfoById

class LogMessageSupplier(
    val value: Any?,
    val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Kind 0 expects a SeedlingCacheInfoById, 1 a Throwable and 2 a File, and any other kind a
        // Map; a value of another type makes the cast throw.
        when (kind) {
            0 -> {
                val info = value as SeedlingCacheInfoById
                return "SeedlingCacheInfoById.toSeedlingCacheInfo() " + info.serviceId
            }
            1 -> {
                val e = value as Throwable
                return "checkCloudUpdate failure out. error info : " + e.message
            }
            2 -> {
                val file = value as File
                return "checkCloudUpdate in file: $file"
            }
            else -> {
                // Only the keys are logged; a map with keys a and b gives [a, b].
                val actionMap = value as Map<*, *>
                return "invokeServiceDecision step1: build actionMap: " + actionMap.keys
            }
        }
    }
}
