package com.oplus.ums.common.logger

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.log.LogDelegate
import com.oplus.ums.common.system.SystemPropertyUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogSwitchTest {
    private val ulogDelegate = CardLogger.delegate

    @After
    fun tearDown() {
        CardLogger.delegate = ulogDelegate
        LogUtils2.releaseUtils()
        ShadowSystemProperties.reset()
    }

    @Test
    fun switchingTheLogSwitchOnTurnsDebugLinesOnInEveryLogger() {
        val context: Context = RuntimeEnvironment.getApplication()
        val lines = mutableListOf<String>()
        CardLogger.delegate = object : LogDelegate {
            override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
                lines += "$priority $tag $message"
            }
        }
        ShadowSystemProperties.override(SystemPropertyUtils.LOG_SWITCH_KEY, "false")
        LogUtils2.init(context)
        CardLogger.debugLazy("Repo") { "hidden" }
        assertEquals(Log.INFO, Logger2.defaultLevel)
        assertFalse(DebugLog.isDebugEnabled)

        ShadowSystemProperties.override(SystemPropertyUtils.LOG_SWITCH_KEY, "true")
        context.contentResolver.notifyChange(LogSwitchUris.logSwitchUri, null)
        shadowOf(Looper.getMainLooper()).idle()
        CardLogger.debugLazy("Repo") { "shown" }

        assertTrue(LogUtils2.enabled)
        assertTrue(Logger2.defaultLevel <= Log.DEBUG)
        assertTrue(CardLogger.debuggableFlow.value)
        assertTrue(DebugLog.isDebugEnabled)
        // Only this logger's lines: a card-config manager that an earlier test's program started may log the switch too.
        assertEquals(listOf("${Log.DEBUG} CardConfig.Repo shown"), lines.filter { " CardConfig.Repo " in it })
    }
}
