package com.garsatia.server.content.servicedeploy

import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import app.pkg.PackageInfo2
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
 * Started with the program (UmsApplication from the manifest): a upk file handed to the deploy manager is copied
 * into the store, resolved from its config.json and card-config.json and kept in the upk and card tables; one that
 * asks for a newer platform than the host's is dropped and leaves its app disabled. A resolved upk registers its
 * service; the app's removal broadcast removes the upk's file and row, the registered service and, as no resolved
 * upk of the service is left, its subscribable cards' overview files.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceDeployManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = ApkInfoManager.getInstance()

    @After
    fun tearDown() {
        stopProgram()
        // the upk store and its database outlive a test: a later test's upk of the same service must not meet this one's
        LocalRepositoryDatabase.getInstance(app).clearAllTables()
        File(DeployPaths.storePath).deleteRecursively()
    }

    private fun deploy(platformVersion: String, pkg: String = app.packageName, card: String = "", files: Map<String, String> = emptyMap(), version: Int = 3): PackageInfo2 {
        val upk = folder.newFile("weather$version.upk")
        ZipOutputStream(upk.outputStream()).use { zip ->
            // no clock time in the entries: the same upk has the same hash in every test
            zip.putNextEntry(ZipEntry("config.json").apply { time = 0 })
            zip.write("""{"id":"svc_weather","versionCode":$version,"platform-version":"$platformVersion"}""".toByteArray())
            zip.putNextEntry(ZipEntry("assets/card-config.json").apply { time = 0 })
            zip.write("""{"host":{"packageName":"com.example.weather"},"card":{"support":"1, 2","category":1$card}}""".toByteArray())
            files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name).apply { time = 0 }); zip.write(text.toByteArray()) }
        }
        File(DeployPaths.storePath).mkdirs()
        val info = PackageInfo2(pkg, listOf(upk.path), 1L)
        ServiceDeployManager.resolve(info, true)
        return info
    }

    @Test
    fun aUpkIsStoredWithItsCardsAndItsAppEnabled() {
        deploy("0")
        val repo = manager.repoDao.getAllByPackageName(app.packageName).single()
        assertEquals("svc_weather", repo.serviceId)
        assertEquals(3L, repo.versionCode)
        assertEquals(2, repo.status)
        assertTrue(File(repo.path!!).exists())
        assertEquals(listOf(1, 2), manager.cardInfoService().dao.getCardsByServiceId("svc_weather").map { it.size }.sorted())
        assertEquals(1, manager.apkInfoService().dao.getByPackageName(app.packageName)!!.enabled)
    }

    /** A service's upk of a newer version, here from another app, replaces the one stored: its row, cards and file. */
    @Test
    fun aNewerUpkOfAServiceReplacesTheStoredOne() {
        deploy("0")
        val old = manager.repoDao.getAllByPackageName(app.packageName).single()
        deploy("0", "com.example.weather", version = 4)
        assertTrue(manager.repoDao.getAllByPackageName(app.packageName).isEmpty())
        assertEquals(4L, manager.repoDao.getAllByPackageName("com.example.weather").single().versionCode)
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
        assertTrue(manager.repoDao.getAllByPackageName(app.packageName).isEmpty())
        assertTrue(File(DeployPaths.storePath).listFiles().orEmpty().isEmpty())
        assertEquals(0, manager.apkInfoService().dao.getByPackageName(app.packageName)!!.enabled)
    }

    @Test
    fun aRemovedAppLosesItsUpkAndItsRegisteredService() {
        val pkg = "com.example.weather"
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 2001000L
        deploy("2001000", pkg)
        val repo = manager.repoDao.getAllByPackageName(pkg).single()
        assertNotNull(ServiceRegisterMgr.repository.entityCache.getEntityByServiceId("svc_weather"))
        val overviews = manager.cardInfoService().dao.getCardsByServiceId("svc_weather").orEmpty().filterNotNull()
            .filter { it.canSubscribed == 1 }.map { File(CardResourceHelper.getOverviewDirPath(app, it.size, "svc_weather")) }
        overviews.forEach { File(it, "preview.png").apply { parentFile!!.mkdirs() }.writeText("p") }
        assertTrue(overviews.isNotEmpty())

        val removed = Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg"))
        app.packageManager.queryBroadcastReceivers(removed, 0).forEach {
            (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, removed)
        }
        val end = System.currentTimeMillis() + 10_000
        while (manager.repoDao.getAllByPackageName(pkg).isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(manager.repoDao.getAllByPackageName(pkg).isEmpty())
        assertFalse(File(repo.path!!).exists())
        assertTrue(overviews.none { it.exists() })
        assertNull(ServiceRegisterMgr.repository.entityCache.getEntityByServiceId("svc_weather"))
    }
}
