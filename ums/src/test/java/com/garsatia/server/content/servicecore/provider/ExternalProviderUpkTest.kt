package com.garsatia.server.content.servicecore.provider

import android.net.Uri
import com.garsatia.server.content.servicedeploy.ServiceApps
import com.oplus.ums.stopProgram
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.ApkInfoManager

/**
 * Started with the program (UmsApplication from the manifest): a host asks the service catalogue for the upk of an
 * installed app's service and reads it through the upk file provider's URI that it is handed.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: FileProvider keeps each authority's roots for the process, under the first test's data folder.
@Config(instrumentedPackages = ["com.garsatia.server.content.servicecore.provider.upk"])
class ExternalProviderUpkTest {
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        ServiceApps.uninstall("com.example.weather")
        stopProgram()
    }

    @Test
    fun aHostGetsADeployedServicesUpkThroughTheCatalogue() {
        val app = RuntimeEnvironment.getApplication()
        val upk = folder.newFile("weather.upk")
        ZipOutputStream(upk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("config.json"))
            zip.write("""{"id":"svc_weather","versionCode":3,"platform-version":"0"}""".toByteArray())
            zip.putNextEntry(ZipEntry("assets/card-config.json"))
            zip.write("""{"host":{"packageName":"com.example.weather"},"card":{"support":"1","category":1}}""".toByteArray())
        }
        ServiceApps.deliverServiceList(folder.root, "svc_weather" to "com.example.weather")
        ServiceApps.install("com.example.weather", upk)
        val stored = File(ApkInfoManager.getInstance().repoDao.getAllByPackageName("com.example.weather").single().path!!)
        shadowOf(Robolectric.buildContentProvider(ExternalProvider::class.java).create("com.oplus.garsatia.ums.statictis").get())
            .setCallingPackage("com.example.host")

        app.contentResolver.query(Uri.parse("content://com.oplus.garsatia.ums.statictis/upk/svc_weather?version=3"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            val read = app.contentResolver.openInputStream(Uri.parse(it.getString(it.getColumnIndexOrThrow("uri"))))!!.use { s -> s.readBytes() }
            assertTrue(read.contentEquals(stored.readBytes()))
        }
    }
}
