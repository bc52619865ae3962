/*
 * Builds a one-line text summary of a switch entity's brand, domain and entry-support values plus
 * the fluid-entry flag, only when invoked.
 */
package com.garsatia.server.decision.util

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

class FluidEntrySummary(private val hasFluidEntry: Boolean, private val entity: ServiceSwitchEntity) : () -> Any{
    override fun invoke(): Any {
        val brandSwitch = entity.brandSwitch
        val domainSwitch = entity.domainSwitch
        val supportEntry = entity.supportEntry

        return "has fluid entry:$hasFluidEntry,brandSwitch:$brandSwitch,domainSwitch:$domainSwitch,supportEntry:$supportEntry"
    }
}
