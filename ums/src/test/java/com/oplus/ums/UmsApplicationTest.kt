package com.oplus.ums

import com.garsatia.server.content.servicecore.core.IPreviewCallback
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        val end = System.currentTimeMillis() + 5_000
        while (!CardServicePluginManager.isDatabaseMigrated && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(CardServicePluginManager.isDatabaseMigrated)
    }
}
