package com.garsatia.server.content.servicedeploy

import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import app.task3.TaskManager
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.oplus.ums.stopProgram
import nordevia.service.ServiceRegisterMgr
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.ApkInfoManager

/**
 * Started with the program (UmsApplication from the manifest): an app that the cloud's service list names for its
 * service is installed with a upk in its apk; its scan copies the upk into the store, resolves it from its
 * config.json and card-config.json and keeps it in the upk and card tables; one that asks for a newer platform than
 * the host's is dropped and leaves its app disabled. A resolved upk registers its service; the app's removal
 * broadcast removes the upk's file and row, the registered service and, as no resolved upk of the service is left,
 * its cards, their overview files and its seedling rows.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceDeployManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = ApkInfoManager.getInstance()
    private val pkg = "com.example.weather"

    @After
    fun tearDown() {
        listOf(pkg, "com.example.weather2").forEach { ServiceApps.uninstall(it) }
        stopProgram()
        // the upk store and its database outlive a test: a later test's upk of the same service must not meet this one's
        LocalRepositoryDatabase.getInstance(app).clearAllTables()
        File(DeployPaths.storePath).deleteRecursively()
    }

    /** The cloud's service list names the app's service, then the app is installed (or updated) with the upk in its apk. */
    private fun deploy(platformVersion: String, pkg: String = this.pkg, card: String = "", files: Map<String, String> = emptyMap(), version: Int = 3, told: Boolean = true) {
        val upk = folder.newFile("weather$version.upk")
        ZipOutputStream(upk.outputStream()).use { zip ->
            // no clock time in the entries: the same upk has the same hash in every test
            zip.putNextEntry(ZipEntry("config.json").apply { time = 0 })
            zip.write("""{"id":"svc_weather","versionCode":$version,"platform-version":"$platformVersion"}""".toByteArray())
            zip.putNextEntry(ZipEntry("assets/card-config.json").apply { time = 0 })
            zip.write("""{"host":{"packageName":"com.example.weather"},"card":{"support":"1, 2","category":1$card}}""".toByteArray())
            files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name).apply { time = 0 }); zip.write(text.toByteArray()) }
        }
        ServiceApps.deliverServiceList(folder.root, "svc_weather" to pkg)
        ServiceApps.install(pkg, upk, told)
    }

    @Test
    fun aUpkIsStoredWithItsCardsAndItsAppEnabled() {
        deploy("0")
        val repo = manager.repoDao.getAllByPackageName(pkg).single()
        assertEquals("svc_weather", repo.serviceId)
        assertEquals(3L, repo.versionCode)
        assertEquals(2, repo.status)
        assertTrue(File(repo.path!!).exists())
        assertEquals(listOf(1, 2), manager.cardInfoService().dao.getCardsByServiceId("svc_weather").map { it.size }.sorted())
        assertEquals(1, manager.apkInfoService().dao.getByPackageName(pkg)!!.enabled)
    }

    /** An app installed while the program was down, whose service the stored list names, is taken by the server's start (its full scan). */
    @Test
    fun theStartTakesTheUpkOfAnAppInstalledWhileTheProgramWasDown() {
        deploy("0", told = false)
        StaticAndDecisionSdk.onCreate(app)
        val end = System.currentTimeMillis() + 10_000
        // resolved (its row is stored at the copy, completed at the end) and the package's task gone
        while ((manager.repoDao.getAllByPackageName(pkg).singleOrNull()?.status != 2 || TaskManager.runningTasks.containsKey(pkg)) &&
            System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("svc_weather", manager.repoDao.getAllByPackageName(pkg).single().serviceId)
    }

    /** A service's upk of a newer version, here from the app that the cloud's list now names, replaces the one stored: its row, cards and file. */
    @Test
    fun aNewerUpkOfAServiceReplacesTheStoredOne() {
        deploy("0")
        val old = manager.repoDao.getAllByPackageName(pkg).single()
        deploy("0", "com.example.weather2", version = 4)
        assertTrue(manager.repoDao.getAllByPackageName(pkg).isEmpty())
        assertEquals(4L, manager.repoDao.getAllByPackageName("com.example.weather2").single().versionCode)
        assertEquals(listOf(1, 2), manager.cardInfoService().dao.getCardsByServiceId("svc_weather").map { it.size }.sorted())
        assertFalse(File(old.path!!).exists())
    }

    /** A card's preview, light and dark as the upk's resource tables name it, is unpacked and served to hosts through the card file provider. */
    @Test
    fun aCardsPreviewIsServedThroughTheCardFileProvider() {
        // FileProvider keeps each authority's roots for the process, under the data folder of the test that asked first
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        deploy("0", card = ""","preview":"${'$'}r('app.media.preview')"""", files = mapOf(
            "assets/res/default.json" to """{"media.preview":"assets/images/light.png"}""",
            "assets/res/dark.json" to """{"media.preview":"assets/images/dark.png"}""",
            "assets/images/light.png" to "light", "assets/images/dark.png" to "dark"))
        val card = manager.cardInfoService().dao.getCardsByServiceId("svc_weather").first { it.size == 1 }
        fun read(uri: String?) = app.contentResolver.openInputStream(Uri.parse(uri))!!.use { String(it.readBytes()) }

        assertEquals("content://com.oplus.garsatia.ums.card.FileProvider/overview/svc_weather_1/images/light.png", card.preview)
        assertEquals("light", read(card.preview))
        assertEquals("dark", read(card.darkPreview))
    }

    /** A host with the assistant permission asks the service catalogue for the versions of its services' stored upks. */
    @Test
    fun aHostIsToldTheUpkVersionsOfItsServices() {
        deploy("0")
        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        val reply = app.contentResolver.call(Uri.parse("content://com.oplus.garsatia.ums.statictis"), "getAldeVikList", null,
            Bundle().apply { putSerializable("serviceIdList", arrayListOf("svc_weather", "svc_other")) })

        assertEquals(hashMapOf("svc_weather" to 3L), reply!!.getSerializable("replyServiceIdList"))
    }

    @Test
    fun aUpkForANewerPlatformIsDroppedAndItsAppStaysDisabled() {
        deploy("99999999999")
        assertTrue(manager.repoDao.getAllByPackageName(pkg).isEmpty())
        assertTrue(File(DeployPaths.storePath).listFiles().orEmpty().isEmpty())
        assertEquals(0, manager.apkInfoService().dao.getByPackageName(pkg)!!.enabled)
    }

    /** The app's removal takes its upk, its service and its cards out of the catalogue that hosts read. */
    @Test
    fun aRemovedAppLosesItsUpkItsRegisteredServiceAndItsCards() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2001000L
        deploy("2001000")
        val repo = manager.repoDao.getAllByPackageName(pkg).single()
        assertNotNull(ServiceRegisterMgr.repository.entityCache.getEntityByServiceId("svc_weather"))
        val overviews = manager.cardInfoService().dao.getCardsByServiceId("svc_weather").orEmpty().filterNotNull()
            .filter { it.canSubscribed == 1 }.map { File(CardResourceHelper.getOverviewDirPath(app, it.size, "svc_weather")) }
        overviews.forEach { File(it, "preview.png").apply { parentFile!!.mkdirs() }.writeText("p") }
        assertTrue(overviews.isNotEmpty())
        fun listed(path: String) = app.contentResolver.query(Uri.parse("content://com.oplus.garsatia.ums.statictis/$path"), null, null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("serviceId")) else null }.toList() }
        assertEquals(setOf("svc_weather"), listed("upk_cards").toSet())
        assertEquals(setOf("svc_weather"), listed("services").toSet())

        ServiceApps.uninstall(pkg)
        assertTrue(manager.repoDao.getAllByPackageName(pkg).isEmpty())
        assertFalse(File(repo.path!!).exists())
        assertTrue(overviews.none { it.exists() })
        assertNull(ServiceRegisterMgr.repository.entityCache.getEntityByServiceId("svc_weather"))
        assertEquals(emptyList<String>(), listed("upk_cards"))
        assertEquals(emptyList<String>(), listed("new_channel_cards"))
        assertEquals(emptyList<String>(), listed("widget_info"))
        assertEquals(emptyList<String>(), listed("services"))
    }
}
