// Stand-in for the host's seedling SDK observer of the seedling service configs, which can't be had: told the configs of the card sizes that the host registered for, each time they change.
package com.oplus.seedling.sdk.serviceconfig

fun interface ConfigListObserver {
    fun onConfigListChanged(list: List<SeedlingConfig>)
}
