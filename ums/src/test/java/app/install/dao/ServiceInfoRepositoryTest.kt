/*
 * Checks how ServiceInfoRepository chooses among several install rows of one service. Among rows
 * with installStatus 2, the one with the highest versionCode is what getByHash returns, and
 * getAllInstalled lists the other installed row.
 */
package app.install.dao

import android.app.Application
import app.install.InstallInfo
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceInfoRepositoryTest {

    /**
     * Every row shares serviceId "svc" and has null paths, so rows differ only in hash,
     * versionCode and installStatus.
     */
    private fun info(hash: String, versionCode: Long, installStatus: Int) = InstallInfo(
        hash, serviceId = "svc", versionCode = versionCode, installPath = null,
        userDataPath = null, installStatus = installStatus, lastUpdateTime = 0L
    )

    @Test
    fun installedServiceResolvesToItsNewestInstalledVersion() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val repository = ServiceInfoRepository()
        repository.insertAndGetId(info("old", 1, 2))
        repository.insertAndGetId(info("new", 3, 2))
        // Version 5 is the highest, but its installStatus is 1, so neither the lookup nor the
        // installed list picks it.
        repository.insertAndGetId(info("pending", 5, 1))
        // the newest installed row stands for the service; the older installed one is the stale one
        assertEquals("new", repository.getByHash("svc")!!.hash)
        assertEquals(listOf("old"), repository.getAllInstalled().map { it.hash })
    }
}
