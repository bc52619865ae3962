/*
 * Covers two parts of the group-card reporting. A date-change broadcast leads, twenty minutes
 * later, to one OplusTrack report with the saved group-card states. Refreshing the component
 * position copies the global setting into the group-card preferences. Both tests set the shared
 * UmsEnv context first, because the states and the receiver are reached through it.
 */
package com.oplus.ums.common.groupcardpoint

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.GroupCardPointState
import com.oplus.ums.common.thread.ThreadPools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupCardPointTest {
    @Test
    fun aDateChangeReportsTheGroupCardStatesTwentyMinutesLater() {
        // The state objects and the receiver are reached through this shared context, so it is set
        // before anything is saved.
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        // These two saved states are expected in the report as book=true and metis_authority=1;
        // breeno, never saved here, is expected as 0.
        GroupCardPointState.get().groupCardUsed.saveStatus(true)
        GroupCardPointState.get().metisEnhance.saveStatus(true)

        // onReceive is called directly with a date-changed intent, so no broadcast registration is
        // involved.
        DateChangeReceiver().onReceive(UmsEnv.applicationContext, Intent(Intent.ACTION_DATE_CHANGED))
        // Submitting an empty task and waiting on it lets the single scheduled executor finish any
        // task queued before it, before the clock is moved.
        ThreadPools.singleScheduledExecutor.submit {}.get()
        // After 19 minutes no report yet, and one more minute makes it appear: the delay is twenty
        // minutes, not less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19))
        assertTrue(reports().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

        // single() also fails if the report was sent twice.
        val report = reports().single()
        // The report is passed as the failure message, so a miss shows the whole logged line.
        assertTrue(report, "book=true" in report && "metis_authority=1" in report && "breeno_authority=0" in report)
    }

    @Test
    fun aComponentPositionRefreshStoresThePositionFromTheGlobalSettings() {
        val context = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = context
        // the plug-in writes the position to the global table, whose entry the strategy observes
        Settings.Global.putInt(context.contentResolver, "group_card_component_pos", 2)

        val position = GroupCardPointState.get().componentPosition
        // Reads the global setting through the context and stores it. The stored value is then
        // read back under the state's key.
        position.refreshStatus(context)

        // Default -1 so a value that was never stored fails instead of matching.
        assertEquals(2, SharedPrefsUtils.getValue(context, position.key.toString(), -1, "GroupCardPointSharedPreferences"))
    }

    /**
     * Reports are taken from the OplusTrack log tag and kept only if they name the group-card
     * permission-state event.
     */
    private fun reports() = ShadowLog.getLogsForTag("OplusTrack").map { it.msg }
        .filter { "group_card_subscription_permission_state" in it }
}
