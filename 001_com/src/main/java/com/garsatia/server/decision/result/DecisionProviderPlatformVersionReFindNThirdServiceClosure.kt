package com.garsatia.server.decision.result

import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the service again through SeedlingDiscover using the platform version supplied by the
 * caller.
 */
internal class DecisionProviderPlatformVersionReFindNThirdServiceClosure(
  private val entity: ResultEntity,
  private val entryPlatformVersion: Long
) : suspend (CoroutineScope) -> Any? {

  override suspend fun invoke(scope: CoroutineScope): Any? {
    val discover = SeedlingDiscover.getInstance()
    // The result is returned unchanged, so the caller must handle whatever type findSeedling gives
    // back.
    return discover.findSeedling(entity.serviceId ?: "", versionCode = entryPlatformVersion)
  }
}
