/*
 * Formats, on invoke, a subdomain switch-change message from a Bundle and a status flag.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import android.os.Bundle
import kotlin.jvm.functions.Function0

class SubdomainSwitchStatusLog(
    val data: Bundle,
    val status: Boolean,
) : Function0<Any> {
    override fun invoke(): Any {
        return "onSubdomainSwitchStatusChange data:$data, status: $status"
    }

}
