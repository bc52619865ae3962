/*
 * Checks two effects of the program start. Every listed cloud config updater's file name is among
 * the configs the config controller subscribes. A service list delivered through the controller's
 * state listener then lets an app's intents be accepted by IntentProvider. tearDown deletes the
 * svc.timer row and the stored list version and stops the program, so later tests do not see the
 * timer service as known.
 */
package com.garsatia.server.content.servicecore

import android.os.Bundle
import app.elleno.ElleNoUpdater
import app.hostless.HostLessCardConfigUpdater
import app.prefs.SharedPrefs
import app.teltavel.sync.GroupUpdater
import app.teltavel.sync.TeltaVelSwitchUpdater
import com.garsatia.server.card.support.shelf.config.ShelfCardConfigUpdater
import com.garsatia.server.content.discover.XiaobuSubdomainConfigUpdater
import com.garsatia.server.content.discover.group.GroupPriorityUpdater
import com.garsatia.server.content.discover.map.ActionMappingUpdater
import com.garsatia.server.content.discover.map.MappingUpdater
import com.garsatia.server.content.discover.map.ServiceMappingUpdater
import com.garsatia.server.content.discover.privilege.PrivilegeConfigUpdater
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater
import com.garsatia.server.decision.util.DecisionFilterConfigUpdater
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater
import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayUpdater
import com.oplus.ums.content.intent.IntentProvider
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import presetintents.PresetIntentsConfigUpdater
import valvinex.ValviNexConfigUpdater
import java.io.File

/**
 * Started as the program starts (UmsApplication from the manifest): the server's start subscribes its cloud config
 * updaters, and a service list that the config SDK delivers makes an app a known service, whose intents IntentProvider
 * then takes.
 */
@RunWith(RobolectricTestRunner::class)
class StaticAndDecisionSdkTest {
    /**
     * Authority under which IntentProvider is created and called.
     */
    private val authority = "com.oplus.garsatia.ums.IntentProvider"

    @After
    fun tearDown() {
        LocalRepositoryDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
            .delete("service_info", "serviceId = ?", arrayOf("svc.timer"))
        SharedPrefs.remove("service_info_version")
        stopProgram()
    }

    @Test
    fun theStartSubscribesEveryUpdaterAndADeliveredServiceListMakesAnAppAKnownService() {
        val app = RuntimeEnvironment.getApplication()
        // File names of the updaters the start should subscribe; comparing as sets ignores order
        // and duplicates.
        val updaters = listOf(ServiceInfoUpdater, ServiceMappingUpdater, MappingUpdater, ActionMappingUpdater,
            DataConfigListUpdater, PrivilegeConfigUpdater, GroupPriorityUpdater, UpkWhiteListConfigUpdater,
            XiaobuSubdomainConfigUpdater, ShelfCardConfigUpdater, DecisionFilterConfigUpdater, OrderMappingUpdater,
            StrategyConfigUpdater, PackageMappingUpdater, RuleConfigUpdater, NegativeFeedbackConfigUpdater,
            BottomCardUpdater2, Bottom24M4Updater, PresetIntentsConfigUpdater, HostLessCardConfigUpdater, ElleNoUpdater,
            ValviNexConfigUpdater, GroupUpdater, SpecialHolidayUpdater, TeltaVelSwitchUpdater).map { it.getFileName() }.toSet()
        // Empty while the controller is not yet set, so the wait below keeps polling.
        fun subscribed() = TangramConfigManager.configCtrl?.getExtConfigs()?.toSet().orEmpty()
        val end = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds for the start to subscribe every name.
        while (!subscribed().containsAll(updaters) && System.currentTimeMillis() < end) Thread.sleep(20)
        // Comparing the difference with the empty set makes a failure name exactly the
        // unsubscribed files.
        assertEquals(emptySet<String>(), updaters - subscribed())

        // Calls appear to come from com.example.timer, the package the delivered list will name.
        shadowOf(Robolectric.buildContentProvider(IntentProvider::class.java).create(authority).get())
            .setCallingPackage("com.example.timer")
        // Asks IntentProvider to start one intent; nanoTime gives each call a fresh timestamp.
        fun startIntents() = app.contentResolver.call(authority, "start_intents", null, Bundle().apply {
            putString("intentValue", """[{"action":"garsatia.intent.test.TIMER","timestamp":${System.nanoTime()}}]""")
        })!!.getInt("result")
        // Result 0 while the calling package is not yet a known service.
        assertEquals(0, startIntents())

        // the config SDK has stored version 100 of the service list and tells its state listener, as after a download
        val list = File(app.filesDir, "service_info_config_14_new_100").apply {
            // One service, svc.timer for package com.example.timer; tearDown deletes it by this
            // id.
            writeText("""{"version":"100","dataSets":[{"serviceId":"svc.timer","packageName":"com.example.timer","serviceCategory":1,"channelType":1}]}""")
        }
        // The updater's file name, version 100 and the path of the file written above are passed
        // to the listener.
        TangramConfigManager.configCtrl!!.configStateListener().onConfigUpdated(2, ServiceInfoUpdater.getFileName(), 100, list.path)
        val delivered = System.currentTimeMillis() + 10_000
        // The stored version reaching 100 marks the list as applied; waits up to ten seconds.
        while (SharedPrefs.getString("service_info_version") != "100" && System.currentTimeMillis() < delivered) Thread.sleep(20)
        // Now 1: the same call is accepted because com.example.timer is a known service.
        assertEquals(1, startIntents())
    }
}
