/*
 * Checks the clock data manager's countdown and alarm text and its tick notifications under
 * Robolectric, where time moves only as the main looper is idled. Before each test the manager is
 * initialized with the application and hears a time-zone broadcast, so it reads times in the
 * test's zone. Each test then builds target times with the same pattern it passes to the manager,
 * registers listeners by their unique identifier and unregisters them before it ends.
 */
package display

import android.app.Application
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClockDataManagerTest {

    /**
     * Target times are formatted with this pattern in the default locale, and the manager is given
     * these strings to read back.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /** The manager reads times in the zone it last heard of; tell it the current one. */
    @Before
    fun syncTimeZone() {
        val app = RuntimeEnvironment.getApplication()
        ClockDataManager.initialize(app)
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        // The broadcast reaches the manager only once the main looper runs its queued work;
        // without this idle the manager could still hold the old zone when times are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A countdown shows what is left, 00:00 once passed and --:-- for a time it can't read. */
    @Test
    fun countdownTextFollowsTheTargetTime() {
        val inOneHour = format.format(Date(System.currentTimeMillis() + 3_600_000L))

        // One hour ahead reads 59:5x once a few seconds have gone, or 01:00:00 if it is read
        // within the same second; the optional 00: prefix accepts the text with or without an
        // hours part.
        assertTrue(ClockDataManager.getCurrentData(TimeEvent.CountDown, inOneHour).matches(Regex("(00:)?59:5\\d|01:00:00")))
        // Date(0) is the epoch, long past, so the remaining time shows as 00:00 rather than a
        // negative value.
        assertEquals("00:00", ClockDataManager.getCurrentData(TimeEvent.CountDown, format.format(Date(0L))))
        // "tomorrow" does not fit the pattern, so the time can't be read and the placeholder is
        // shown.
        assertEquals("--:--", ClockDataManager.getCurrentData(TimeEvent.CountDown, "tomorrow"))
    }

    /** A view registered for a running countdown is told on each tick until it unregisters. */
    @Test
    fun registeredCountdownListenerIsToldOnEachTick() {
        val events = mutableListOf<TimeEvent>()
        val listener = object : TickListener {
            override val uniqueIdentifier = "view1"
            override fun onClockDataChanged(event: TimeEvent) {
                events.add(event)
            }
            override fun onChronometerTick() {}
        }
        val target = format.format(Date(System.currentTimeMillis() + 60_000L))

        ClockDataManager.registerListener(listener, target, TimeEvent.CountDown)
        // Moving the looper's clock 2.1 s forward must fire at least two ticks, as the assertion
        // below requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_100))
        val ticks = events.size
        ClockDataManager.unregisterListener(listener, target, TimeEvent.CountDown)
        // Two more seconds after unregistering; any tick still delivered would make events longer
        // than the count taken before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000))

        assertTrue(ticks >= 2)
        // distinct() shows that each tick reported CountDown and no other event.
        assertEquals(listOf(TimeEvent.CountDown), events.distinct())
        assertEquals(ticks, events.size)
    }

    /** An alarm whose time the manager can't read registers and shows --:--. */
    @Test
    fun alarmWithAnUnreadableTimeShowsPlaceholder() {
        val listener = object : TickListener {
            override val uniqueIdentifier = "view2"
            override fun onClockDataChanged(event: TimeEvent) {}
            override fun onChronometerTick() {}
        }

        // "07:30" has no date part and does not fit the pattern, so registration must still
        // succeed and reading it gives the placeholder.
        ClockDataManager.registerListener(listener, "07:30", TimeEvent.Alarm)

        assertEquals("--:--", ClockDataManager.getCurrentData(TimeEvent.Alarm, "07:30"))
        ClockDataManager.unregisterListener(listener, "07:30", TimeEvent.Alarm)
    }
}
