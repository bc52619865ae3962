package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import org.junit.Assert.assertEquals
import org.junit.Test

/** The developer preview merge (sendCardConfigData): a dev card replaces the cloud card of its type. */
class DevCardConfigCacheTest {

    @Test
    fun devCardReplacesCloudCardOfItsTypeAndGoesLast() {
        val cloud = listOf(RawCardConfigPO(type = 1, name = "cloud1"), RawCardConfigPO(type = 2, name = "cloud2"))
        val merged = DevCardConfigCache.mergeCardConfigs(listOf(RawCardConfigPO(type = 1, name = "dev")), cloud)
        assertEquals(listOf("cloud2", "dev"), merged.map { it.name })
        assertEquals(2, cloud.size)
    }
}
