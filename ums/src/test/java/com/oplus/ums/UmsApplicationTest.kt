package com.oplus.ums

import android.app.AlarmManager
import android.content.Context
import com.garsatia.server.content.servicecore.core.IPreviewCallback
import com.oplus.shortcuts.player.impl.TaskDispatchRunnable
import com.oplus.ums.common.groupcardpoint.DateChangeReceiver
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.pantanal.ums.cardservice.DatabaseMigration
import com.oplus.ums.common.breenoadvice.BreenoAdviceComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceManager
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.utils.AppSettingUtils
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import primary.PrimaryService

/** The manifest's application class is the host's start: no @Config(application) here. */
@RunWith(RobolectricTestRunner::class)
class UmsApplicationTest {

    @After
    fun tearDown() = stopProgram()

    @Test
    fun startUpResolvesItsServicesAndMigratesTheCardServiceDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() is UmsApplication)
        val koin = GlobalContext.get()
        assertTrue(koin.get<PrimaryService>() is BasePrimaryServiceImp)
        assertTrue(koin.get<IPreviewCallback>() is PreviewCallbackImpl)
        val end = System.currentTimeMillis() + 10_000
        while (!CardServicePluginManager.isDatabaseMigrated && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(CardServicePluginManager.isDatabaseMigrated)
        // marked, so that the next start skips it
        assertEquals(1, AppSettingUtils.getSecureInt(RuntimeEnvironment.getApplication().contentResolver, DatabaseMigration.MIGRATION_KEY, 0))
    }

    /**
     * The delayed start-up task that onCreate queues for 180 s on ThreadPools' scheduled executor (a plain java
     * executor, which no Robolectric clock advances), run as queued: the application is its target, kind 1. The advice
     * component that attach stopped is running again once AppInitTask ends, and the delayed task initialises it.
     */
    @Test
    fun delayedStartRegistersTheDateChangeReceiverAndSetsTheExitAlarm() {
        val app = RuntimeEnvironment.getApplication() as UmsApplication
        val advice = ComponentManager.getService(BreenoAdviceComponent::class.java) as BreenoAdviceManager
        val end = System.currentTimeMillis() + 10_000
        while (advice.state != BreenoAdviceManager.State.STARTED && System.currentTimeMillis() < end) Thread.sleep(20)
        TaskDispatchRunnable(app, 1).run()
        assertEquals(BreenoAdviceManager.State.STARTED to true, advice.state to advice.initialized)
        val registered = shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is DateChangeReceiver }
        assertEquals(listOf(true), registered.map { it.intentFilter.hasAction("android.intent.action.DATE_CHANGED") })
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertTrue(alarms.any { it.operation?.let { op -> shadowOf(op).savedIntent.action } == "com.oplus.garsatia.ums.ACTION_AUTO_EXIT" })
    }
}
