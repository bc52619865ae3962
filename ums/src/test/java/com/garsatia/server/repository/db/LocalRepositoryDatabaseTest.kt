/*
 * Tests the local repository database obtained through LocalRepositoryDatabase.getInstance. Host
 * APKs, their packages (RepoInfo) and cards are written through the DAOs. They are read back both
 * directly and through RepoInfoRepository and CardInfoRepository. A RepoInfo is stored only when
 * its host package has an ApkInfo row, while the host listing from apkInfoDao keeps only enabled
 * hosts.
 */
package com.garsatia.server.repository.db

import android.app.Application
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.support.CardInfoRepository
import app.repository.dao.RepoInfoRepository
import app.service.entity.CardInfo2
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
class LocalRepositoryDatabaseTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
    }

    @Test
    fun installedApksAndTheirPackagesAreKept() {
        val db = LocalRepositoryDatabase.getInstance(app)
        // The third argument is 1 for host.on and 0 for host.off; getAll returns only the first.
        db.apkInfoDao().insert(ApkInfo("host.on", 1L, 1, 3L, "1.0"))
        db.apkInfoDao().insert(ApkInfo("host.off", 1L, 0, 3L, "1.0"))
        // only enabled hosts are listed
        assertEquals(listOf("host.on"), db.apkInfoDao().getAll().map { it.packageName })
        // Accepted because host.on has an ApkInfo row.
        db.repoInfoDao().insert(RepoInfo("h1", "host.on", "svc", 2L, "/p", isMain = 1))
        assertEquals("svc", db.repoInfoDao().getByHash("h1")!!.serviceId)
        // a package must belong to a known host: the repository reports the refused write and answers 0
        assertEquals(0L, RepoInfoRepository().insert(RepoInfo("h2", "unknown", "svc", 2L, "/p", isMain = 1)))
        // Confirms the refused write left no row behind.
        assertNull(db.repoInfoDao().getByHash("h2"))
    }

    /** The feature check lists the stored packages by name; the hashes and service ids are listed alike. */
    @Test
    fun storedPackagesAreListedByNameHashAndServiceId() {
        val db = LocalRepositoryDatabase.getInstance(app)
        // This host is inserted with 0 in the same field that kept host.off out of getAll, yet its
        // name is still expected among the repository's package names.
        db.apkInfoDao().insert(ApkInfo("host.listed", 1L, 0, 3L, "1.0"))
        db.repoInfoDao().insert(RepoInfo("h3", "host.listed", "svc3", 2L, "/p3", isMain = 1))
        val repository = RepoInfoRepository()
        assertEquals(
            listOf(true, true, true),
            listOf(
                repository.getAllPackageNames().orEmpty().contains("host.listed"),
                repository.getAllHashes().contains("h3"),
                repository.getAllServiceIds().contains("svc3")
            )
        )
    }

    @Test
    fun cardInfoIsServedByQuery() {
        // Only serviceId, size and timestamp vary between fixture cards; every other field is
        // fixed.
        fun card(serviceId: String, size: Int, timestamp: Long) = CardInfo2(
            serviceId, size, "name", null, null, null, 0, "pkg", null, 1, null, null, null,
            0, 1, null, timestamp, null, null, null, null, null, null, null
        )
        LocalRepositoryDatabase.getInstance(app).cardDao()
            .insertCards(arrayListOf(card("svc", 2, 5L), card("svc", 4, 9L), card("other", 2, 7L)))
        val repo = CardInfoRepository.instance
        // The projection holds only size, so column 0 is size. The svc rows ordered size DESC give
        // 4, then 2, and the other row is excluded.
        repo.queryCardInfo(arrayOf("size"), "serviceId = ?", arrayOf("svc"), "size DESC")!!.use {
            assertEquals(listOf(4, 2), generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList())
        }
        // getCount counts every card, whatever its service.
        assertEquals(3, repo.getCount())
        // 9 is the largest timestamp among 5, 9 and 7.
        assertEquals(9L, repo.getVersion())
    }
}
