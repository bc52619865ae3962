/*
 * Checks how the package receiver treats cached seedling rows during an app update. A removal
 * broadcast flagged as replacing leaves the app's rows in place. The replace broadcast that
 * follows deletes only the rows whose host is that package. Rows go in through the DAO, each
 * broadcast goes through the manifest lookup in deliver, and the DAO is read back after each one.
 */
package com.garsatia.server.content.servicecore.observer

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import app.seedling.SeedlingCacheInfoById
import cloud.CloudEntityManager
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import context.AppContextHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackageReceiverTest {

    /**
     * Builds a cache row in which only the service id and the host vary; every other argument is
     * the same fixed value for all rows.
     */
    private fun byId(serviceId: String, host: String) = SeedlingCacheInfoById(
        serviceId, 1L, null, serviceId, null, null, 0, "2", 0, 1L, host, null, 0L, 0, "", null, null
    )

    // as the system hands a package broadcast to the receivers that the manifest declares for it
    private fun deliver(app: Application, intent: Intent) {
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        // Fails unless exactly PackageReceiver is declared for this intent, so a manifest change
        // shows up here rather than as a broadcast that nobody handles.
        assertEquals(listOf(PackageReceiver::class.java.name), receivers.map { it.activityInfo.name })
        receivers.forEach { (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent) }
    }

    /**
     * Sorted so the comparison does not depend on the order in which the DAO returns rows.
     */
    private fun cachedIds() = runBlocking { CloudEntityManager.seedlingCacheInfoByIdDao.queryAll().mapNotNull { it.serviceId } }.sorted()

    @Test
    fun anUpdatedAppsCachedServicesAreLookedUpAgainOnceItsReplaceArrives() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        MainSwitchStatusHelper.setStatus(false)
        CloudEntityManager.init()
        runBlocking { CloudEntityManager.seedlingCacheInfoByIdDao.insertService(arrayListOf(byId("weather", "com.weather"), byId("taxi", "com.taxi"))) }

        // the removal that starts an update is left to the update's own broadcast
        deliver(app, Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.weather")).putExtra(Intent.EXTRA_REPLACING, true))
        assertEquals(listOf("taxi", "weather"), cachedIds())

        deliver(app, Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.weather")))
        assertEquals(listOf("taxi"), cachedIds())
    }
}
