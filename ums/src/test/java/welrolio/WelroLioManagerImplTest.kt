/*
 * Starts the TeltaVel component the way app start-up does, then runs one full cloud-config round
 * through it. The component is taken from ComponentManager and initialized off the main thread.
 * The test checks that this set up the settings prefs and registered a ValteVexTracker observer. A
 * local HTTP server then answers the config SDK's update check with a signed group config of
 * version 3; the component subscribes, and the test forces a check and waits until version 3 is
 * saved. Last, GroupUpdater receives an older file and a malformed one, and the stored group and
 * version must stay as they were.
 */
package welrolio

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import app.teltavel.sync.GroupUpdater
import brief.track.ValteVexTracker
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.gzip
import com.heytap.nearx.tangramconfig.keyPair
import com.heytap.nearx.tangramconfig.pack
import com.sun.net.httpserver.HttpServer
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.teltavel.TeltaVelComponent
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.SettingsStore
import teltavel.SettingsProviderHolder
import java.io.File
import java.net.InetSocketAddress

/** In a sandbox of its own: the config manager fixes its server environment when its object first starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["welrolio"])
class WelroLioManagerImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The start-up task runs the component off the main thread, which keeps serving its looper. */
    private fun offMain(block: () -> Unit) {
        // A throw inside the thread is kept and rethrown on the test thread, so a failure there
        // fails the test.
        var error: Throwable? = null
        val thread = Thread { try { block() } catch (e: Throwable) { error = e } }
        thread.start()
        // Every 10 ms the main looper is idled between joins, so work the thread posts there and
        // waits on can run; a plain join would never return.
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            thread.join(10)
        }
        error?.let { throw it }
    }

    @Test
    fun teltaVelComponentInitializesTheBriefAndStoresNewerGroupConfigs() {
        AppContextHolder.init(app)
        UmsEnv.applicationContext = app
        // the news player's app is not on this device
        shadowOf(app).declareActionUnbindable("oplus.shortcuts.service.PLAY_TTS")
        // a debug build (before anything starts the config manager, which fixes its server environment then),
        // whose config SDK asks a config server on this machine, which holds group config 3
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // The meta-data Bundle is replaced rather than merged and carries only the build type.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("APP_BUILD_TYPE", "debug") }
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network Wi-Fi transport, so code that reads its capabilities sees a
        // Wi-Fi connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val component = ComponentManager.getService(TeltaVelComponent::class.java)
        assertTrue(component is WelroLioManagerImpl)
        offMain { component!!.initialize(app) }
        assertNotNull(SettingsStore.prefs)
        assertTrue(SettingsProviderHolder.valteVexProvider.observers.any { it is ValteVexTracker })

        // The public key goes in as lowercase hex, two digits per byte, and the matching private
        // key signs the packed group file.
        val signer = keyPair()
        System.setProperty("tangramconfig.test.signatureKey", signer.public.encoded.joinToString("") { "%02x".format(it) })
        // Port 0 lets the system choose a free port; the port actually bound is read back for the
        // URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        val url = "http://127.0.0.1:${server.address.port}"
        System.setProperty("tangramconfig.test.url", url)
        fun group(version: String, group: String) =
            """{"version":"$version","updateTime":"t","data":[{"groupName":"$group","des":"d","timeSlice":"1,2","score":"0.5,0.6","decisionFlag":1}]}"""
        // The update item names the group config and points it at this server's /files/group.
        val item = UpdateConfigItem("ai_service_group_cloud", 1, "$url/files/group", type = 2, config_version = 1)
        val answer = BatchCheckUpdateConfigResponse(200, listOf(CheckUpdateConfigResponse(listOf(item), 1)))
        // The check answer is that response in protobuf form, gzipped. The file answer is the
        // version 3 group JSON packed and signed with signer. Each path answers 200 with its fixed
        // body.
        mapOf("/v5/sdk/ums/checkUpdate" to gzip(BatchCheckUpdateConfigResponse.ADAPTER.encode(answer)),
            "/files/group" to pack("ai_service_group_cloud", 1, group("3", "work"), signer)).forEach { (path, body) ->
            server.createContext(path) { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
        }

        // Subscribing after the server is ready makes the forced check below cover the group
        // config.
        component!!.registerCloudConfigListener()
        val dir = app.filesDir
        // Writes group JSON carrying the given version string into a file named after that
        // version.
        fun config(version: String, group: String) = File(dir, "ai_service_group_cloud_$version").apply {
            writeText(group(version, group))
        }
        offMain {
            // the SDK's first check may run before the group config was subscribed, and its 15 s interval would hold the
            // next one back: with the interval off (the SDK's own switch) a check goes out at once
            TangramConfigManager.configCtrl!!.run { disableIntervalTime(true); checkUpdate() }
            val start = System.currentTimeMillis()
            try {
                // Waits up to 20 s for the downloaded version 3 to be saved; if it times out, the
                // assertions below fail instead.
                while (SharedPrefsUtils.get(app, "ai_service_group_version", 0) != 3 && System.currentTimeMillis() < start + 20_000) {
                    Thread.sleep(50)
                }
            } finally {
                // The finally block turns the SDK's interval back on even if the wait throws.
                TangramConfigManager.configCtrl!!.disableIntervalTime(false)
            }
            server.stop(0)
            // Version 2 is lower than the stored 3, and x is not a number, so neither file may
            // replace the work group or the saved version.
            GroupUpdater.onFileUpdated(config("2", "old"))
            GroupUpdater.onFileUpdated(config("x", "bad"))
            // The database must hold exactly the work group that came from the downloaded version
            // 3.
            val groups = TeltaVelDatabase.getInstance(app).getGroupDao().getAll().map { it.groupName }
            assertEquals(listOf("work"), groups)
            assertEquals(3, SharedPrefsUtils.get(app, "ai_service_group_version", 0))
        }
    }
}
