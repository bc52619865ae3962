package com.oplus.ums.common.component

import aisetting.AiSettingManagerImpl
import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.oplus.ums.common.aisetting.AiSettingComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentManagerTest {
    @Test
    fun registeredComponentsLoadOnceAndRunTheirLifecycle() {
        val advice = ComponentManager.getService(BreenoAdviceComponent::class.java)
        assertTrue(advice is BreenoAdviceManager)
        assertSame(advice, ComponentManager.getService(BreenoAdviceComponent::class.java))
        advice as BreenoAdviceManager
        // the order UmsApplication and its start-up tasks drive it in
        advice.stop()
        advice.refresh()
        advice.resume()
        advice.initialize()
        assertEquals(BreenoAdviceManager.State.STARTED, advice.state)
        advice.pause()
        assertEquals(BreenoAdviceManager.State.PAUSED, advice.state)
    }

    @Test
    fun aiSettingsAreStagedCommittedAndReadBackFromTheLocalStore() {
        val context = RuntimeEnvironment.getApplication()
        val settings = ComponentManager.getService(AiSettingComponent::class.java) as AiSettingManagerImpl
        settings.initialize(context)
        settings.setSettingValue(1000, true)
        settings.setSettingValue(1001, false)
        settings.reset()
        settings.setSettingValue(1002, true)
        settings.commit()

        val restored = AiSettingManagerImpl()
        restored.initialize(context)
        restored.initAiSettingFromLocal()
        assertEquals(listOf(null, null, true), listOf(1000, 1001, 1002).map { restored.getSettingValue(it) })
        assertNull(settings.getSettingValue(1000))
    }
}
