package com.garsatia.server.content.domail

import android.content.Context
import garsatia.decision.NordeViaInfo

/**
 * The UMS service queries that the content SDK offers its hosts: the fluid-cloud (NordeVia)
 * services, a service's title and sub-domain, and the sub-domain switch.
 */
interface ISeedlingService {

    fun queryNordeVia(context: Context, serviceId: String): NordeViaInfo?

    fun queryFluidClouds(context: Context, serviceIds: List<String>): List<NordeViaInfo>?

    fun queryServiceInfo(serviceId: String): SeedlingServiceInfo

    fun disableSubDomain(subDomain: String): Boolean

    fun updateNordeVia(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): Long
}
