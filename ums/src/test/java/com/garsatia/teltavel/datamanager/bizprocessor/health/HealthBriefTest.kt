/*
 * Tests the health brief's sport-status card and the sports summary text. The card test loads a
 * HEALTH_SPORT_STATUS card for two workouts and reads its RecyclerView: a head row with today's
 * total hours and minutes, then one row for each workout. The summary test runs
 * SportsRecordsProcessor.buildSummary twice, without and then with an earlier workout of the same
 * kind, and checks when a calorie comparison appears. The default locale is switched to Simplified
 * Chinese for each test and restored afterwards, since the expected texts are in that language.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecord
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecordComparisonData
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.SportsRecordsProcessor
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.main.data.loader.loadBriefCard
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthBriefTest {

    /**
     * The locale in force before any test runs, kept so the tear-down can restore it.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(locale)

    @Before
    fun setUp() {
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        // Set after UmsEnv so the strings built during the test use Chinese resources.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
    }

    /** A sport-status item of today's two workouts shows the merged health card: the day's total time, then a row for each. */
    @Test
    fun aSportStatusItemOfTwoWorkoutsShowsTheHealthCard() {
        // A 45-minute run burning 320 kcal and an 80-minute ride burning 410 kcal.
        val records = listOf(SportRecord(1, "跑步", 45 * 60_000L, 320, clientDataId = "r1"), SportRecord(2, "骑行", 80 * 60_000L, 410, clientDataId = "r2"))
        // The comparison data holds both records and the current time, with the other fields left
        // null or 0.
        val health = HealthSourceData(sportRecords = records,
            sportCompareData = SportRecordComparisonData(records, null, null, null, null, System.currentTimeMillis(), 0L))
        val card = loadBriefCard(BizSourceData(BriefBizType.HEALTH, "", health), BriefSubBizType.HEALTH_SPORT_STATUS)

        // The RecyclerView is read straight after loadBriefCard, with no separate measure or
        // layout step in this test.
        val list = card.view!!.findViewById<RecyclerView>(R.id.health_list)!!
        fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()
        // Child 0 is the head row holding the day's totals.
        val head = list.getChildAt(0)
        // 45 + 80 = 125 minutes, shown as 2 hours and 5 minutes.
        assertEquals(listOf("今日运动", "2", "5"),
            listOf(text(head, R.id.health_title), text(head, R.id.health_head_hours_value), text(head, R.id.health_head_minutes_value)))
        // Each workout row shows its name, duration and calories; 80 minutes is shown as 1 hour 20
        // minutes.
        assertEquals(listOf(listOf("跑步", "45分钟", "消耗 320 千卡"), listOf("骑行", "1小时20分钟", "消耗 410 千卡")), (1 until list.childCount).map {
            val row = list.getChildAt(it)
            listOf(text(row, R.id.tv_health_content_title), text(row, R.id.tv_health_content_duration), text(row, R.id.tv_health_content_calories))
        })
        // With only two workouts the "more" view is hidden.
        assertEquals(View.GONE, card.view!!.findViewById<View>(R.id.health_more)!!.visibility)
    }

    /** Two workouts today: the summary compares the selected one's calories only with an earlier workout of its kind. */
    @Test
    fun theSportsSummaryComparesCaloriesOnlyWithAnEarlierWorkout() = runBlocking {
        val records = listOf(SportRecord(1, "跑步", 45 * 60_000L, 320, clientDataId = "r1"), SportRecord(2, "骑行", 80 * 60_000L, 410, clientDataId = "r2"))
        // The third argument is the selected record (the run); the fourth is the earlier workout
        // it is compared with, which the calls below vary.
        suspend fun summary(last: SportRecord?) = SportsRecordsProcessor(RuntimeEnvironment.getApplication()).buildSummary(HealthSourceData(sportRecords = records,
            sportCompareData = SportRecordComparisonData(records, null, records.first(), last, null, System.currentTimeMillis(), 0L)), emptyList())!!
            .localSummary!!.content!!

        // With no earlier workout, the summary opens with the several-workouts phrase and makes no
        // comparison.
        val first = summary(null)
        assertTrue(first, first.startsWith("今日你完成了多项运动，"))
        assertFalse(first, first.contains("比上次同类运动"))
        // An earlier run of 250 kcal against today's 320 gives 320 − 250 = 70 kcal more.
        val second = summary(SportRecord(1, "跑步", 40 * 60_000L, 250, clientDataId = "r0"))
        assertTrue(second, second.contains("比上次同类运动多消耗 70 千卡"))
    }
}
