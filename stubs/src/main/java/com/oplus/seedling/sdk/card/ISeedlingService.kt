// Stand-in for the host's seedling SDK service-info interface, which can't be had: the two calls the app's card framework answers.
package com.oplus.seedling.sdk.card

interface ISeedlingService {

    fun queryServiceInfo(serviceId: String): SeedlingServiceInfo

    fun disableSubDomain(subDomain: String): Boolean
}
