/*
 * Feeds cloud order-mapping files to OrderMappingUpdater.onFileUpdated and then reads the
 * resulting config. Each file is a JSON object with a version and a mapping array written to a
 * temp file. A version 5 file with mixed valid and invalid entries is applied first, then a
 * version 4 file is offered. The kept config must be version 5 with only its valid entries.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping

import android.app.Application
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderMappingUpdaterTest {

    /**
     * The mapping argument is raw JSON spliced in as is, so each call decides the entries and
     * their validity.
     */
    private fun cloudFile(version: Long, mapping: String): File =
        File.createTempFile("order_mapping_config", ".json").apply {
            writeText("""{"version":$version,"mapping":$mapping}""")
        }

    @Test
    fun aNewerCloudFileReplacesTheMappingWithoutInvalidEntriesAndAnOlderOneIsIgnored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Three entries go in. Taxi has one good and one empty order_service_id. The second entry
        // has an empty service_id. Flight has only an empty order id. The asserts expect just
        // taxi→metro to survive, so an entry left with no valid order services is dropped as well.
        OrderMappingUpdater.onFileUpdated(
            cloudFile(
                5,
                """[{"service_id":"taxi","order_service":[{"order_service_id":"metro"},{"order_service_id":""}]},
                   {"service_id":"","order_service":[{"order_service_id":"bus"}]},
                   {"service_id":"flight","order_service":[{"order_service_id":""}]}]"""
            )
        )
        // Version 4 arrives after version 5 and must not replace it.
        OrderMappingUpdater.onFileUpdated(cloudFile(4, """[{"service_id":"old","order_service":[{"order_service_id":"x"}]}]"""))

        // The config is non-null only because a valid file has been applied.
        val config = OrderMappingUpdater.config!!
        assertEquals(5L, config.version)
        assertEquals(listOf("taxi"), config.mapping.map { it.serviceId })
        assertEquals(listOf("metro"), config.mapping[0].mapping.map { it.orderServiceId })
    }
}
