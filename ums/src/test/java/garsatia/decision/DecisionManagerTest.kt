package garsatia.decision

import cloud.CloudEntityManager
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.awaitObserved
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest): a card host's entrance asks the
 * decision client for its recommended services, as the card SDK's decision source creates it, and
 * gets the results that the UMS decision provider publishes, narrowed to the sizes it shows.
 */
@RunWith(RobolectricTestRunner::class)
class DecisionManagerTest {

    private val lists = LinkedBlockingQueue<List<String>>()
    private val observer = DecisionObserver { list -> lists.add(list.map { "${it.serviceId}/${it.serviceInstanceId}:${it.supportCardSizes}" }) }

    @Before
    fun setUp() {
        StaticSdk.init(RuntimeEnvironment.getApplication(), true)
        CloudEntityManager.init()
        DecisionStoreHelper.clearCache()
    }

    // the decision stores its results and tells the provider's observers, as DecisionStoreHelper does
    private fun decide(vararg results: ResultEntity) {
        CloudEntityManager.resultDao.clear()
        CloudEntityManager.resultDao.insertAll(results.toList())
        DecisionStoreHelper.notifyIntentResult(DecisionStoreHelper.NotifyDecisionResultFrom.DECISION)
    }

    @After
    fun tearDown() {
        stopProgram()
    }

    private fun decision(entrance: Int) =
        DecisionManager.getInstance(entrance, RuntimeEnvironment.getApplication(), true, false, emptyMap())

    private fun next() = lists.poll(10, TimeUnit.SECONDS)

    @Test
    fun anEntranceGetsItsServicesInTheSizesItShowsAndAgainWhenTheDecisionChanges() {
        decide(
            ResultEntity("weather", supportSize = "1,2,8", supportEntry = 1),
            ResultEntity("taxi", supportSize = "8", supportEntry = 1),
            ResultEntity("news", supportSize = "1", supportEntry = 4)
        )
        val decision = decision(1)
        decision.registerDecisionListCallback(observer, 0)
        // taxi has no size that the launcher shows; news is another entrance's
        assertEquals(listOf("weather/:[1, 2]"), next())

        awaitObserved("content://com.oplus.garsatia.ums.decision")
        decide(ResultEntity("news", supportSize = "3", supportEntry = 1))
        assertEquals(listOf("news/:[3]"), next())
        decision.unregisterDecisionListCallback(observer, 0)
    }

    @Test
    fun aMultiInstanceEntranceGetsEachInstanceOfAService() {
        decide(
            ResultEntity("weather", "home", supportSize = "1", supportEntry = 2, timestamp = 1),
            ResultEntity("weather", "work", supportSize = "1", supportEntry = 2, timestamp = 2)
        )
        val decision = decision(2)
        decision.registerMultiInstanceDecisionListCallBack(observer, 0)
        assertEquals(listOf("weather/home:[1]", "weather/work:[1]"), next()?.sorted())
        decision.unregisterMultiInstanceListCallback(observer, 0)
    }

    @Test
    fun eachKindOfEntranceKeepsItsOwnSizes() {
        decide(
            ResultEntity("weather", supportSize = "1,7,8,9", supportEntry = 128 or 16 or 4),
            ResultEntity("navigation", cardType = 100, supportSize = "2,9", supportEntry = 4096, useTemplate = 2)
        )
        // the lite card shows small, medium and large; the entrances 16 and 64 medium and large;
        // entrance 4 medium only
        assertEquals(listOf(listOf(7, 8, 9)), decision(128).getCurrentRecommendList(0).map { it.supportCardSizes })
        assertEquals(listOf(listOf(8, 9)), decision(16).getCurrentRecommendList(0).map { it.supportCardSizes })
        assertEquals(listOf(listOf(8)), decision(4).getCurrentRecommendList(0).map { it.supportCardSizes })
        // the car launcher's template cards take the size of their template
        assertEquals(listOf(listOf(9)), decision(4096).getCurrentRecommendList(0).map { it.supportCardSizes })
    }

    @Test
    fun anEntranceGetsItsScenesWithTheirServicesInTheSizesItShowsAndAgainWhenTheyChange() {
        fun scene(id: Long, service: String, time: Long = 0) =
            SceneResultEntity(id, 2, 0L, 0L, 1, 0, 0.5f, 1, serviceId = service, supportSize = "1,8", supportEntry = 1, timestamp = time)
        fun decide(vararg results: SceneResultEntity) {
            CloudEntityManager.sceneResultDao.clear()
            CloudEntityManager.sceneResultDao.insertAll(results.toList())
            DecisionStoreHelper.notifySceneResult(DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION)
        }
        decide(scene(7, "commute"), scene(7, "parking"), scene(9, "commute", 5))
        val scenes = LinkedBlockingQueue<List<String>>()
        val sceneObserver = PantaSceneListObserver { list ->
            scenes.add(list.map { "${it.sceneID}:${it.serviceList.map { s -> "${s.serviceId}${s.supportCardSizes}" }}:${it.shouldFocus}" })
        }
        val decision = decision(1)
        decision.registerDecisionSceneListCallback(0, sceneObserver)
        // one record of a service stays, the newest, in the scene it came with
        assertEquals(listOf("7:[parking[1]]:true", "9:[commute[1]]:true"), scenes.poll(10, TimeUnit.SECONDS))

        awaitObserved("content://com.oplus.garsatia.ums.scenedecision")
        decide(scene(3, "news"))
        assertEquals(listOf("3:[news[1]]:true"), scenes.poll(10, TimeUnit.SECONDS))
        decision.unregisterDecisionSceneListCallback(0, sceneObserver)
    }
}
