/*
 * Builds a log message only when it is invoked, naming the fallback service list and the action it
 * was chosen for.
 */
package com.garsatia.server.servicedecision.syntheticdecision

import ag.ActionBrief

class DefaultSyntheticResultSupplier(
    val serviceList: String, val actionBrief: ActionBrief
) : () -> Any {
    override fun invoke(): String {
        return "buildDefaultSyntheticDecisionResult, get serviceList: $serviceList for action: ${actionBrief.action}"
    }
}
