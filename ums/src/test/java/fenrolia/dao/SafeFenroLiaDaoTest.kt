/*
 * Runs one DAO through insert, window query, pruning and full read on the same rows, after the
 * shared context holder is given the application it needs.
 */
package fenrolia.dao

import android.app.Application
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SafeFenroLiaDaoTest {

    @Test
    fun reducedServicesAreRecentOnlyWithinTheWindowAndOldOnesArePruned() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val dao = SafeFenroLiaDao()
        dao.insertService(FenroLiaService("old", 1_000L))
        dao.insertService(FenroLiaService("recent", 9_000L))
        // a service reduced again keeps only its latest time
        dao.insertService(FenroLiaService("old", 2_000L))
        // Window 5 000 to 10 000: "old", now at 2 000, is outside it and "recent", at 9 000, is
        // inside.
        assertEquals(listOf("recent"), dao.queryServiceIdsWithin(5_000L, 10_000L))
        // Reduce time 5 000 removes "old" at 2 000; a count of 1 also shows that inserting "old"
        // twice left one row.
        assertEquals(1, dao.deleteByReduceTime(5_000L))
        // Only the recent row remains, with its time unchanged.
        assertEquals(listOf(FenroLiaService("recent", 9_000L)), dao.queryAll())
    }
}
