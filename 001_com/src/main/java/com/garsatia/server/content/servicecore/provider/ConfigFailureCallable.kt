/*
 * Wraps an error as a no-argument function: kind 0 hands it to CloudSettingProvider, and any other
 * kind returns a failure message.
 */
package com.garsatia.server.content.servicecore.provider

class ConfigFailureCallable(private val error: Throwable, private val kind: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> CloudSettingProvider.logBrandIconServiceError(error)
            else -> "checkLocalConfig failure out. error info : ${error.message}"
        }
    }
}
