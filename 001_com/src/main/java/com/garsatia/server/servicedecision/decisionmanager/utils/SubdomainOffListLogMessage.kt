/*
 * Builds the "setSubdomainOffList" text from the renew flag and the list only when invoke runs, in
 * the same layout that SubdomainSwitchHelper logs inline.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

class SubdomainOffListLogMessage(
    val list: List<*>,
    val needRenew: Boolean
) : Function0<Any> {

    override fun invoke(): Any {
        val stringBuilder = StringBuilder()
        stringBuilder
            .append("setSubdomainOffList needRenew: ")
            .append(this.needRenew)
            .append(", list: ")
            .append(this.list)
        return stringBuilder.toString()
    }
}
