package com.oplus.ums.dynamic.card

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import app.pkg.PackageInfo2
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.content.servicedeploy.ServiceDeployManager
import com.oplus.ums.common.servicespace.ServiceSpaceManager
import com.oplus.ums.dynamic.manager.RunningService
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.dynamic.utils.SeedlingCardStore
import com.oplus.ums.stopProgram
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the card tasks of the main thread and the running service's threads until [check] holds, 5 s at most. */
internal fun runUntil(check: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5_000
    while (!check() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return check()
}

/**
 * The system's part: the running service exists to be bound by its action. The service's upk (its config, version and
 * cards) is installed through the app's deploy.
 */
internal fun startRunningServiceAndInstallUpk(app: Application, folder: TemporaryFolder, serviceId: String, version: Long) {
    val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
    val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
    )
    // The helper is one per process; a new one binds this test's service.
    RunningServiceHelper.instance = null
    val upk = folder.newFile("$serviceId.upk")
    ZipOutputStream(upk.outputStream()).use { zip ->
        zip.putNextEntry(ZipEntry("config.json"))
        zip.write("""{"id":"$serviceId","versionCode":$version,"platform-version":"0"}""".toByteArray())
        zip.putNextEntry(ZipEntry("assets/card-config.json"))
        zip.write("""{"host":{"packageName":"${app.packageName}"},"card":{"support":"1","category":1}}""".toByteArray())
    }
    File(DeployPaths.storePath).mkdirs()
    ServiceDeployManager.resolve(PackageInfo2(app.packageName, listOf(upk.path), 1L), true)
}

/** Stops the program and drops what the card tests deployed: the upk store and its database outlive a test. */
internal fun stopProgramAndDropUpks() {
    RunningServiceHelper.instance = null
    stopProgram()
    LocalRepositoryDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()
    File(DeployPaths.storePath).deleteRecursively()
}

/** Started with the program (UmsApplication from the manifest); a seedling host calls the provider's authority. */
@RunWith(RobolectricTestRunner::class)
class AppCardWidgetProviderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val uri = Uri.parse("content://com.oplus.garsatia.ums.card.AppCardWidgetProvider")

    @After
    fun tearDown() = stopProgramAndDropUpks()

    private fun loadReports(serviceId: String) = ShadowLog.getLogsForTag("OplusTrack").map { it.msg }
        .filter { it.contains("eventId=ums_service_load_status") && it.contains("serviceId=$serviceId") }

    // Room refuses queries on the main thread, which the test runs on.
    private fun countOf(store: SeedlingCardStore, seedlingCardId: String): Int {
        var count = -1
        Thread { count = store.queryCardCount(seedlingCardId) }.apply { start(); join() }
        return count
    }

    @Test
    fun aCardTheHostCreatesAndShowsRunsInTheEngineAndItsDataComesBackUntilUnsubscribed() {
        val app = RuntimeEnvironment.getApplication()
        startRunningServiceAndInstallUpk(app, folder, "536871077", 5L)
        val store = SeedlingCardStore.getInstance(app)
        val cardId = "launcher&1&2&536871077&11"
        val step = Bundle().apply { putString("page_id", "page"); putString("upk_version_code", "5") }
        ShadowLog.clear()

        // The host creates and shows the card: the running service is bound, the card stored and its upk loaded.
        app.contentResolver.call(uri, "create", cardId, step)
        app.contentResolver.call(uri, "show", cardId, step)
        assertTrue(runUntil { countOf(store, cardId) == 1 && loadReports("536871077").isNotEmpty() })
        assertTrue(loadReports("536871077").single().contains("status=0"))

        // The host's data for the card comes back to it from the engine.
        app.contentResolver.call(uri, "update_data", cardId, Bundle(step).apply { putString("extra_key", """{"temp":"21"}""") })
        assertTrue(runUntil {
            ShadowLog.getLogsForTag("SeedlingTool").any { it.msg.startsWith("updateData SeedlingCard($cardId,") && it.msg.contains("\"temp\":\"21\"") }
        })

        // Hidden, destroyed and unsubscribed, the card leaves the store and its service the engine.
        for (method in listOf("hide", "destroy", "unsubscribed")) app.contentResolver.call(uri, method, cardId, step)
        assertTrue(runUntil { countOf(store, cardId) == 0 && ShadowLog.getLogsForTag("ULEService").any { it.msg == "ULEService Destroying." } })
        assertTrue(listOf("onHide", "onDestroy").all { m -> ShadowLog.getLogsForTag("ULEService").any { it.msg == m } })
    }

    @Test
    fun aCardOfAServiceWithoutUpkIsReportedNotFound() {
        val app = RuntimeEnvironment.getApplication()
        startRunningServiceAndInstallUpk(app, folder, "536871077", 5L)
        ShadowLog.clear()

        val cardId = "launcher&1&2&536871088&11"
        val step = Bundle().apply { putString("upk_version_code", "5") }
        app.contentResolver.call(uri, "show", cardId, step)
        assertTrue(runUntil { loadReports("536871088").isNotEmpty() })
        assertTrue(loadReports("536871088").single().contains("status=-2"))
        app.contentResolver.call(uri, "unsubscribed", cardId, step)
        assertTrue(runUntil { countOf(SeedlingCardStore.getInstance(app), cardId) == 0 })
    }

    @Test
    fun aServicesFilesWithinTheLimitStayWhenItsCardIsDestroyed() {
        val app = RuntimeEnvironment.getApplication()
        startRunningServiceAndInstallUpk(app, folder, "536871077", 5L)
        val cardId = "launcher&1&2&536871077&12"
        val step = Bundle().apply { putString("page_id", "page"); putString("upk_version_code", "5") }
        ShadowLog.clear()
        app.contentResolver.call(uri, "create", cardId, step)
        app.contentResolver.call(uri, "show", cardId, step)
        assertTrue(runUntil { loadReports("536871077").isNotEmpty() })

        // The service's own folder holds 50 files, as many as it may keep.
        val files = File(ServiceSpaceManager.getServicePath(app, "536871077"))
        files.listFiles()?.forEach { it.deleteRecursively() }
        repeat(50) { File(files, "entry$it").writeText("$it") }

        for (method in listOf("hide", "destroy", "unsubscribed")) app.contentResolver.call(uri, method, cardId, step)
        assertTrue(runUntil {
            ShadowLog.getLogsForTag("CleanShareSpaceTaskUtil").any { it.msg.startsWith("cleanFileInServiceFolder return") || it.msg.startsWith("cleanFolderForOverTime") }
        })
        assertEquals(50, files.listFiles()!!.size)
    }
}
