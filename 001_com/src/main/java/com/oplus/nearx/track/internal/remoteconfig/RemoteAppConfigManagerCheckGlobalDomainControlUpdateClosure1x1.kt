/*
 * Logs the area host list from a global domain query, together with the app id and test-device
 * flag; invoking it has no other effect.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.utils.LogHelper

class RemoteAppConfigManagerCheckGlobalDomainControlUpdateClosure1x1 internal constructor(
  private val manager: RemoteAppConfigManager,
  private val isTest: Boolean,
  private val areaHosts: List<AreaHostEntity>
) : () -> Unit {

  override fun invoke() {
    LogHelper.logger.debug(
        "RemoteConfigManager",
        "appId=[${manager.appId}] isTestDevice=[$isTest] query appConfig success... globalDomain result: $areaHosts"
    )
  }
}
