package com.garsatia.server.repository.db

import android.app.Application
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.dao.CacheDataDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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
        db.apkInfoDao().insert(ApkInfo("host.on", 1L, 1, 3L, "1.0"))
        db.apkInfoDao().insert(ApkInfo("host.off", 1L, 0, 3L, "1.0"))
        // only enabled hosts are listed
        assertEquals(listOf("host.on"), db.apkInfoDao().getAll().map { it.packageName })
        db.repoInfoDao().insert(RepoInfo("h1", "host.on", "svc", 2L, "/p", isMain = 1))
        assertEquals("svc", db.repoInfoDao().getByHash("h1")!!.serviceId)
        // a package must belong to a known host
        assertThrows(Exception::class.java) {
            db.repoInfoDao().insert(RepoInfo("h2", "unknown", "svc", 2L, "/p", isMain = 1))
        }
    }

    @Test
    fun ocsChecksAreCachedPerPackage() {
        val dao = CacheDataDaoImpl()
        dao.insertOcsCaches(arrayListOf(OcsCacheData("a", 10L), OcsCacheData("b", 20L)))
        dao.deleteOcsCaches(arrayListOf("a"))
        assertEquals(listOf(OcsCacheData("b", 20L)), dao.getOcsCachesByPkgs(mutableListOf("a", "b")))
    }

    @Test
    fun previewResultsAreFoundByService() {
        val dao = PreviewResultDaoSafe()
        dao.insertAll(arrayListOf(PreviewResultEntity("svc", score = 0.5f)))
        assertEquals(0.5f, dao.findByKey("svc")!!.score)
        assertEquals(1, dao.clear())
        assertNull(dao.findByKey("svc"))
    }
}
