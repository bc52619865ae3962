/*
 * Builds, only when invoked, a log line listing the service ids found for an action plus the
 * service id of the separately passed entry.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import app.seedling.SeedlingCacheInfo

class MultiServiceLogSupplier(
    private val action: String,
    private val list: List<SeedlingCacheInfo>,
    private val seedlingCacheInfo: SeedlingCacheInfo
) : () -> String? {
    override fun invoke(): String? {
        return "action:[" + this.action + "] found multi service:[" + this.list.map { it.serviceId } + "], get support launcher and existAssistant:" + this.seedlingCacheInfo.serviceId
    }
}
