package com.oplus.garsatia.seedling

/**
 * The refusal that a provider's closed entry points throw (written from its caller, IntentProvider):
 * [value] is the argument named [name] of the refused call.
 */
object SeedlingGuard {

    @JvmStatic
    fun permissionDenied(value: Any?, name: String, message: String): SecurityException =
        SecurityException(message)
}
