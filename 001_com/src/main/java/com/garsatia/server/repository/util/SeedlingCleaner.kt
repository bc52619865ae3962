/*
 * Deletes the seedling cache entries that the cloud provider judges invalid against a cutoff of
 * the current time minus the cloud offset, then logs the result.
 */
package com.garsatia.server.repository.util

import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.TimeOffsetUtils

class SeedlingCleaner {

    suspend fun start() {
        LogUtils2.info("SeedlingCleaner", "begin seedling cache clean")
        // Initialised before the provider is fetched on the next line.
        CloudEntityManager.init()
        val deleteBeyondValid = CloudEntityManager.getSeedlingCacheInfoProvider().deleteInvalid(
            System.currentTimeMillis() - TimeOffsetUtils.getCloudOffsetSeconds()
        )
        LogUtils2.info("SeedlingCleaner", "seedling cache clean finished: $deleteBeyondValid")
    }
}
