/*
 * Drives DecisionCenter and SceneDecisionCenter from stored decision results. Each test writes
 * rows into the cloud entity DAOs, notifies as a finished decision would, then registers entrances
 * and reads what their observers receive. Entrance 1 is registered without multi-instance and
 * entrance 2 with it. The tests check that collapsing instances for the first never removes
 * instances from the second. Observers put their lists on a blocking queue because deliveries come
 * from other threads; next waits up to 10 seconds and yields null on timeout. setUp clears
 * results, and tearDown unregisters both entrances and stops the program.
 */
package com.garsatia.server.content.decision

import cloud.CloudEntityManager
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.content.recommendlist.SceneInfo
import com.oplus.utrace.sdk.UTraceContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import observer.ListChangeObserver
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest): an entrance registers with the content SDK's
 * decision centre, which reads the results that the UMS decision provider publishes through its authority.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionCenterTest {

    /**
     * Each delivery is flattened to serviceId/serviceInstanceId:supportCardSizes strings for
     * direct comparison. A blank instance id shows as nothing between the slash and the colon.
     */
    private val lists = LinkedBlockingQueue<List<String>>()
    private val observer = object : ListObserver {
        override fun onListChanged(list: MutableList<ServiceInfo>, context: UTraceContext?) {
            lists.add(list.map { "${it.serviceId}/${it.serviceInstanceId}:${it.supportCardSizes}" })
        }
    }

    @Before
    fun setUp() {
        StaticSdk.init(RuntimeEnvironment.getApplication(), true)
        CloudEntityManager.init()
        CloudEntityManager.resultDao.clear()
    }

    @After
    fun tearDown() {
        DecisionCenter.unregister2(1, false)
        DecisionCenter.unregister2(2, true)
        SceneDecisionCenter.unRegisterScene(1, false)
        SceneDecisionCenter.unRegisterScene(2, true)
        stopProgram()
    }

    private fun next() = lists.poll(10, TimeUnit.SECONDS)

    /** The decision stores its results and tells the provider's observers, as DecisionStoreHelper does. */
    private fun decide(vararg results: ResultEntity) {
        // Clearing first makes each call replace, not add to, the stored results.
        CloudEntityManager.resultDao.clear()
        CloudEntityManager.resultDao.insertAll(results.toList())
        DecisionStoreHelper.notifyIntentResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
    }

    @Test
    fun anEntranceWithoutMultiInstanceKeepsTheNewestInstanceOfAService() {
        // Two instances of one service, home and work, with timestamps 1 and 2.
        decide(ResultEntity("weather", "home", supportEntry = 3, timestamp = 1), ResultEntity("weather", "work", supportEntry = 3, timestamp = 2))
        DecisionCenter.register2(1, false, observer)
        // Without multi-instance only one entry is delivered, with a blank instance id.
        assertEquals(listOf("weather/:[]"), next())
        // The kept row is the newer one, timestamp 2.
        assertEquals(2L, DecisionCenter.getListByEntranceType(1).single().timeStamp)

        DecisionCenter.register2(2, true, observer)
        // With multi-instance both instances are delivered.
        assertEquals(listOf("weather/home:[]", "weather/work:[]"), next())
    }

    @Test
    fun anOrdinaryEntrancesListLeavesTheInstancesOfAMultiInstanceEntrance() {
        decide(ResultEntity("weather", "home", supportEntry = 3, timestamp = 1), ResultEntity("weather", "work", supportEntry = 3, timestamp = 2))
        DecisionCenter.register2(1, false, observer)
        DecisionCenter.register2(2, true, observer)
        // Drains the first delivery to each of the two observers.
        repeat(2) { next() }

        // Computed for entrance 1 first, so the next line shows that its collapse left entrance
        // 2's list intact.
        DecisionCenter.getListByEntranceType(1)
        assertEquals(listOf("home", "work"), DecisionCenter.getListByEntranceType(2).map { it.serviceInstanceId })
    }

    @Test
    fun anOrdinaryEntrancesScenesLeaveTheInstancesOfAMultiInstanceEntrance() {
        CloudEntityManager.sceneResultDao.clear()
        // Two scene results for service commute, one per instance, with timestamps 1 and 2.
        CloudEntityManager.sceneResultDao.insertAll(listOf("home" to 1L, "work" to 2L).map { (instance, time) ->
            SceneResultEntity(7, 2, 0L, 0L, 1, 0, 0.5f, 1, serviceId = "commute", serviceInstanceId = instance, supportEntry = 3, timestamp = time)
        })
        val scenes = LinkedBlockingQueue<List<String>>()
        // Entrance 1's observer ignores its lists; only entrance 2's are recorded.
        SceneDecisionCenter.registerScene(1, false, object : ListChangeObserver {
            override fun onListChanged(list: List<SceneInfo>, context: UTraceContext?) {}
        })
        SceneDecisionCenter.registerScene(2, true, object : ListChangeObserver {
            override fun onListChanged(list: List<SceneInfo>, context: UTraceContext?) {
                scenes.add(list.flatMap { it.serviceList }.map { it.serviceInstanceId })
            }
        })
        // Discards the delivery made on registration.
        scenes.poll(10, TimeUnit.SECONDS)

        // a content change, as UmsContentObserver passes it on, tells the ordinary entrance first
        SceneDecisionCenter.query()
        // Sorted so that only which instances appear is checked, not their order.
        assertEquals(listOf("home", "work"), scenes.poll(10, TimeUnit.SECONDS)?.sorted())
    }
}
