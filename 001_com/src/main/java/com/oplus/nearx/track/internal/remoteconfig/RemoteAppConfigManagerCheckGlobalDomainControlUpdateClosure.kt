package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.LogHelper

/**
 * Takes the app id's upload hosts from the global domains as the config server sends them: those
 * of the device's region, else all; the one tagged "tech" takes the technical events, the first
 * other one the business events (and the technical ones when there is no "tech" host).
 */
internal class RemoteAppConfigManagerCheckGlobalDomainControlUpdateClosure(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) : (List<AreaHostEntity>) -> Unit {
    override fun invoke(areaHosts: List<AreaHostEntity>) {
        val region = GlobalConfigHelper.getRegion()
        val hosts = areaHosts.filter { it.countryCode.equals(region, true) }.ifEmpty { areaHosts }
        val bizHost = hosts.firstOrNull { it.tag != "tech" }?.host.orEmpty()
        manager.cloudConfig.areaHosts = areaHosts
        manager.cloudConfig.bizUploadHost = bizHost
        manager.cloudConfig.techUploadHost = hosts.firstOrNull { it.tag == "tech" }?.host ?: bizHost
        LogHelper.execute(RemoteAppConfigManagerCheckGlobalDomainControlUpdateClosure1x1(manager, isTest, areaHosts))
    }
}
