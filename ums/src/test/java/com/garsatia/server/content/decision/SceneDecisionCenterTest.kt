package com.garsatia.server.content.decision

import cloud.CloudEntityManager
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.oplus.utrace.sdk.UTraceContext
import observer.ListChangeObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.awaitObserved
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Started as the program starts (UmsApplication from the manifest): an entrance registers for scenes with the content
 * SDK's scene decision centre, which reads the scene results that the UMS scene decision provider publishes.
 */
@RunWith(RobolectricTestRunner::class)
class SceneDecisionCenterTest {

    @After
    fun tearDown() {
        SceneDecisionCenter.unRegisterScene(1, false)
        stopProgram()
    }

    @Test
    fun anEntranceGetsTheStoredScenesWithTheServicesItSupportsAndTheirChanges() {
        StaticSdk.init(RuntimeEnvironment.getApplication(), true)
        CloudEntityManager.init()
        CloudEntityManager.sceneResultDao.clear()
        fun scene(id: Long, service: String, entry: Int, time: Long = 0) =
            SceneResultEntity(id, 2, 0L, 0L, 1, 0, 0.5f, 1, serviceId = service, supportEntry = entry, timestamp = time)
        // the scene decision stores its results and tells the provider's observers, as DecisionStoreHelper does
        fun decide(vararg results: SceneResultEntity) {
            CloudEntityManager.sceneResultDao.clear()
            CloudEntityManager.sceneResultDao.insertAll(results.toList())
            DecisionStoreHelper.notifySceneResult(DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION)
        }
        decide(scene(7, "commute", 1), scene(7, "parking", 0), scene(9, "taxi", 4), scene(9, "commute", 1, 5))
        val scenes = LinkedBlockingQueue<List<String>>()
        SceneDecisionCenter.registerScene(1, false, object : ListChangeObserver {
            override fun onListChanged(list: List<SceneInfo>, context: UTraceContext?) {
                scenes.add(list.map { "${it.sceneId}:${it.serviceList.map { s -> s.serviceId }}:${it.sceneShouldFocus}" })
            }
        })
        // one record of a service stays, the newest, in the scene it came with
        assertEquals(listOf("7:[parking]:true", "9:[commute]:true"), scenes.poll(10, TimeUnit.SECONDS))

        awaitObserved("content://com.oplus.garsatia.ums.scenedecision")
        decide(scene(3, "news", 0))
        assertEquals(listOf("3:[news]:true"), scenes.poll(10, TimeUnit.SECONDS))
    }
}
