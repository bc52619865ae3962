/*
 * Checks the log switch from end to end. Overriding the system property alone does nothing until
 * the observed switch URI is notified. After the notice has been handled on the main looper,
 * LogUtils2, Logger2, CardLogger's flow and DebugLog all allow debug lines. tearDown undoes this
 * in the same order (property, notify, idle), then stops the program.
 */
package com.oplus.ums.common.logger

import android.os.Looper
import android.util.Log
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.common.system.SystemPropertyUtils
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/** Started as the program starts (UmsApplication from the manifest), whose onCreate registers the log switch's observer. */
@RunWith(RobolectricTestRunner::class)
class LogSwitchTest {

    @After
    fun tearDown() {
        // The property is reset first, so the notice that follows makes the observer read the
        // default again and turn debug off in every logger.
        ShadowSystemProperties.reset()
        RuntimeEnvironment.getApplication().contentResolver.notifyChange(LogSwitchUris.logSwitchUri, null)
        // The observer's onChange is dispatched through the main looper, so idling runs it before
        // the program is stopped.
        shadowOf(Looper.getMainLooper()).idle()
        stopProgram()
    }

    @Test
    fun switchingTheLogSwitchOnTurnsDebugLinesOnInEveryLogger() {
        // Preconditions: all loggers start at their non-debug defaults, so the later asserts show
        // a real change.
        assertEquals(Log.INFO, Logger2.defaultLevel)
        assertFalse(CardLogger.debuggableFlow.value)
        assertFalse(DebugLog.isDebugEnabled)
        ShadowSystemProperties.override(SystemPropertyUtils.LOG_SWITCH_KEY, "true")
        // The property override is seen only when this notice reaches the observer, which then
        // reads the property again.
        RuntimeEnvironment.getApplication().contentResolver.notifyChange(LogSwitchUris.logSwitchUri, null)
        // Runs the queued observer dispatch on the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(LogUtils2.enabled)
        // <= because VERBOSE (2) is below DEBUG (3) and also shows debug lines.
        assertTrue(Logger2.defaultLevel <= Log.DEBUG)
        // the switches that CardConfigurationManager and CardCreatorRepository read
        assertTrue(CardLogger.debuggableFlow.value)
        assertTrue(DebugLog.isDebugEnabled)
    }
}
