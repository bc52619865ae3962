package app.repository.dao

import android.app.Application
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepoInfoRepositoryTest {

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun repositoriesReadAndWriteTheLocalDatabase() {
        // a disabled host: the database knows the package, the host list does not show it
        ApkInfoSafeDao().insert(ApkInfo("repo.host", 1L, 0, 3L, "1.0"))
        assertEquals("repo.host", ApkInfoSafeDao().getByPackageName("repo.host")!!.packageName)
        val repo = RepoInfoRepository()
        repo.insert(RepoInfo("repo.h1", "repo.host", "svc", 2L, "/p", isMain = 1))
        assertEquals(listOf("repo.h1"), repo.getAllByPackageName("repo.host").map { it.hash })
        // a write the database refuses (unknown host package) is reported and answered with 0
        assertEquals(0L, repo.insert(RepoInfo("repo.h2", "unknown", "svc", 2L, "/p", isMain = 1)))
        assertNull(repo.getByHash("repo.h2"))
    }
}
