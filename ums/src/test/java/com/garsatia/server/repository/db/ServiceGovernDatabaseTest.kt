package com.garsatia.server.repository.db

import android.app.Application
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceGovernDatabaseTest {

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun decisionResultsAreKeptPerActionAndDroppedPerSubdomain() {
        val dao = CloudEntityManager.resultDao
        dao.insertAll(
            listOf(
                ResultEntity("weather", action = "go_out", subDomain = "life"),
                ResultEntity("taxi", action = "go_out", subDomain = "travel")
            )
        )
        assertEquals(2, dao.countByAction("go_out"))
        assertEquals(1, dao.deleteBySubdomains(arrayListOf("travel")))
        assertEquals(listOf("weather"), dao.findByAction("go_out")!!.map { it.serviceId })
    }
}
