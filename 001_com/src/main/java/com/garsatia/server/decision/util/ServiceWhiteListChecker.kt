package com.garsatia.server.decision.util

import com.garsatia.server.common.utils.Constant

object ServiceWhiteListChecker {

    /**
     * Is service in white list
     *
     * Compares the provided serviceId with the code groups from Constant.
     * Returns true if the serviceId exists in any code group, false otherwise.
     *
     * @param serviceId The service ID to check against white list
     * @return true if serviceId is in white list, false otherwise
     */
    @JvmStatic
    fun isInWhiteList(serviceId: String): Boolean {
        // Matches when any code group contains the id exactly; an empty codeGroups always gives
        // false.
        return Constant.codeGroups.any { it.contains(serviceId) }
    }
}
