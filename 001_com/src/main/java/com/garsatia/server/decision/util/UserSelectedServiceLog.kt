/*
 * Debug text for isUserSelectedService, formatted from the selected package and candidate list
 * when invoked.
 */
package com.garsatia.server.decision.util

class UserSelectedServiceLog(
    val selectedPackageName: String?,
    val packages: List<String>
) : () -> String {
    override fun invoke(): String {
        return "isUserSelectedService selectedPackageName=$selectedPackageName, packages=$packages"
    }
}
