package com.garsatia.server.decision.util

/**
 * Log text for the service filter step, built from the lists' contents each time invoke runs.
 */
class FilterServiceLog(
    val keepFirstServiceId: String,
    val subList: List<String>,
    val matchedServiceIds: ArrayList<String>,
    val servicesToFilterInSubList: ArrayList<String>
) : () -> String {
    override fun invoke(): String {
        return "[getFilterService] sublist: $subList, matchedServiceIds.size: ${matchedServiceIds.size}, keep firstServiceId: $keepFirstServiceId, toFilterNewService: $servicesToFilterInSubList"
    }
}
