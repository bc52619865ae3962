/*
 * Lazily builds one of two OCS log messages. Kind 0 passes time and arg, cast to String, to
 * DecisionProvider.mergeCursorDoneMessage; any other kind casts arg to OcsCacheData and prints its
 * package name with time.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData
import kotlin.jvm.functions.Function0

internal class DeferredOcsLogSupplier(private val kind: Int, private val time: Long, private val arg: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> DecisionProvider.mergeCursorDoneMessage(time, arg as String)
            else -> {
                val localCache = arg as OcsCacheData
                """ocs db pkg: ${localCache.pkgName},ocsCheckTime: $time"""
            }
        }
    }
}
