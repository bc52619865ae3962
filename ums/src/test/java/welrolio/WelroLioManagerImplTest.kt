package welrolio

import android.app.Application
import android.os.Looper
import app.teltavel.sync.GroupUpdater
import brief.track.ValteVexTracker
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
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
import prefs.SettingsStore
import teltavel.SettingsProviderHolder
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelroLioManagerImplTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The start-up task runs the component off the main thread, which keeps serving its looper. */
    private fun offMain(block: () -> Unit) {
        var error: Throwable? = null
        val thread = Thread { try { block() } catch (e: Throwable) { error = e } }
        thread.start()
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
        val component = ComponentManager.getService(TeltaVelComponent::class.java)
        assertTrue(component is WelroLioManagerImpl)
        offMain { component!!.initialize(app) }
        assertNotNull(SettingsStore.prefs)
        assertTrue(SettingsProviderHolder.valteVexProvider.observers.any { it is ValteVexTracker })

        component!!.registerCloudConfigListener()
        val dir = app.filesDir
        fun config(version: String, group: String) = File(dir, "ai_service_group_cloud_$version").apply {
            writeText("""{"version":"$version","updateTime":"t","data":[{"groupName":"$group","des":"d","timeSlice":"1,2","score":"0.5,0.6","decisionFlag":1}]}""")
        }
        offMain {
            GroupUpdater.onFileUpdated(config("3", "work"))
            GroupUpdater.onFileUpdated(config("2", "old"))
            GroupUpdater.onFileUpdated(config("x", "bad"))
            val groups = TeltaVelDatabase.getInstance(app).getGroupDao().getAll().map { it.groupName }
            assertEquals(listOf("work"), groups)
            assertEquals(3, SharedPrefsUtils.get(app, "ai_service_group_version", 0))
        }
    }
}
