/*
 * Holds one of three deferred actions in a single function object, chosen by kind: format an
 * extras parse error, drop a service id from a manager's cache, or format a putString message.
 * Nothing runs until invoke is called.
 */
package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.dynamic.manager.impl.UleServiceManagerImpl
import com.garsatia.server.common.utils.AcSharedPreferences

/**
 * Deferred action shared by several callers; [kind] selects what is done with the two captured values.
 */
class ConfigLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : () -> Any {
    override fun invoke(): Any {
        // Each branch casts first and second to the types it needs, so a mismatched pair throws
        // ClassCastException here.
        return when (kind) {
            0 -> {
                val error = first as Throwable
                val cloudCardConfig = second as RawCardConfigPO
                "buildExtras parse extras error: $error, extras: ${cloudCardConfig.extras}"
            }
            1 -> {
                val manager = first as UleServiceManagerImpl
                val serviceId = second as String
                manager.uServiceCache.remove(serviceId)
                Unit
            }
            else -> {
                val key = first as String
                val value = second as String
                AcSharedPreferences.application
                "putString(key:$key, value:$value)"
            }
        }
    }
}
