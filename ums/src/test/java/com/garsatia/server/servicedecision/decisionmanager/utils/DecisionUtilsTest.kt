/*
 * Exercises DecisionUtils.isResultsChanged against results stored through
 * CloudEntityManager.resultDao. Rows are inserted first, then a candidate list is compared with
 * them. A list equal to the stored rows counts as unchanged. A metis result with a newer timestamp
 * counts as changed. So does a SUBSTITUTE result created 1439 minutes ago under a 1440 expireTime,
 * even when the list equals what is stored.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import android.app.Application
import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import context.AppContextHolder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecisionUtilsTest {

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        CloudEntityManager.resultDao.clear()
    }

    /**
     * The expireTime of 1440 is paired below with a createTime 1439 minutes before now, so that
     * row sits one minute short of this limit.
     */
    private fun result(serviceId: String, timestamp: Long, policyName: String, createTime: Long) =
        ResultEntity(serviceId, timestamp = timestamp, policyName = policyName, action = "act.$serviceId", createTime = createTime, expireTime = 1440L)

    @Test
    fun storedResultsChangeWhenAMetisResultIsNewerOrTheBottomCardIsAboutToExpire() {
        val now = System.currentTimeMillis()
        val stored = listOf(result("weather", 1L, "metis", now), result("taxi", 0L, "SUBSTITUTE", now))
        CloudEntityManager.resultDao.insertAll(stored)

        // The candidates are exactly the stored rows, so no change is reported.
        assertFalse(DecisionUtils.isResultsChanged(stored))
        // Weather keeps its metis policy but its timestamp rises from 1 to 2; that alone makes the
        // list count as changed.
        assertTrue(DecisionUtils.isResultsChanged(listOf(result("weather", 2L, "metis", now), stored[1])))

        CloudEntityManager.resultDao.clear()
        // Taxi is rebuilt with createTime 1439 × 60,000 ms in the past. Only about one minute of
        // its 1440 remains, and that is enough to report a change even though candidates and
        // stored rows are identical.
        val expiring = listOf(stored[0], result("taxi", 0L, "SUBSTITUTE", now - 1439 * 60_000L))
        CloudEntityManager.resultDao.insertAll(expiring)
        assertTrue(DecisionUtils.isResultsChanged(expiring))
    }
}
