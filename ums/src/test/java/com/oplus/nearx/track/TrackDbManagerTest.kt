/*
 * Exercises the track DAO of TrackDbManager with multi-process mode on. The mode is set before
 * each test and reset after it, because GlobalConfigHelper holds it for every test. One test
 * inserts two BIZ events and reads them back by an id bound and by count. The other stores 101
 * events for app 8, then lowers its size limit to 1. It expects the next insert to drop the TECH
 * events and keep the BIZ one. Each test uses its own app id.
 */
package com.oplus.nearx.track

import android.app.Application
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.TrackDbManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackDbManagerTest {

    @Before
    fun setUp() {
        GlobalConfigHelper.context = RuntimeEnvironment.getApplication()
        GlobalConfigHelper.isMultiProcess = true
    }

    @After
    fun tearDown() {
        // Resetting keeps later tests in the same JVM from inheriting multi-process mode.
        GlobalConfigHelper.isMultiProcess = false
    }

    /**
     * Every event is a TrackEventWifi row; only data, time and the data type's value differ.
     */
    private fun event(data: String, time: Long, type: DataType) =
        TrackEventWifi(data = data, eventTime = time, dataType = type.value())

    @Test
    fun eventsAreStoredInTheAppsDatabaseAndReadBackPageByPage() {
        val dao = TrackDbManager(7L).getTrackDao()
        assertEquals(2, dao.insertEvents(arrayListOf<TrackEventEntity>(event("a", 1, DataType.BIZ), event("b", 2, DataType.BIZ))))

        val page = dao.queryEvents(0, 10, DataType.BIZ.value(), 0, TrackEventWifi::class.java)!!
        assertEquals(listOf("a", "b"), page.map { it.data })
        // The first argument acts as an inclusive lower bound on _id, so starting one past a's id
        // returns only b.
        assertEquals(listOf("b"), dao.queryEvents(page[0]._id + 1, 10, DataType.BIZ.value(), 0, TrackEventWifi::class.java)!!.map { it.data })
        assertEquals(2, dao.countEvents(TrackEventWifi::class.java, DataType.BIZ.value()))
    }

    @Test
    fun aFullDatabaseDropsItsOldestTechEventsBeforeBusinessOnes() {
        val dao = TrackDbManager(8L).getTrackDao()
        val stored = arrayListOf<TrackEventEntity>(event("biz", 1, DataType.BIZ))
        (2L..101L).mapTo(stored) { event("tech$it", it, DataType.TECH) }
        dao.insertEvents(stored)
        // The limit is lowered only after the 101 rows are stored, so the next insert finds the
        // database over its size.
        ContextManager.get(8L).maxDatabaseSize = 1

        // The insert still reports 1 row stored. Afterwards only the BIZ row and the new one are
        // left, so all 100 TECH rows were dropped and the older BIZ row was kept.
        assertEquals(1, dao.insertEvents(arrayListOf<TrackEventEntity>(event("new", 102, DataType.BIZ))))
        val left = dao.queryEventsAnyType(0, 10, 0, TrackEventWifi::class.java)!!.map { it.data }
        assertEquals(listOf("biz", "new"), left)
    }
}
