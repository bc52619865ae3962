/*
 * Tests the device-usage brief end to end: mobile-data summaries, service decisions, card
 * greetings, usage-event collection and card views. Helpers build TrafficDetailData periods from
 * byte counts and DeviceNormalSummary objects around them. These go to DeviceDataUsageProcessor,
 * DeviceUsageGreetingProvider, DeviceBizProcessor's source fetcher, and loadBriefCard. The
 * expected strings pin the formatting exactly: GB to two decimals, MB to one, whole percentages,
 * and hours and minutes from millisecond totals. setUp must run first, because each test relies on
 * UmsEnv holding the application and on the usage calculator being initialised.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.traffic.AppMobileDetail
import app.traffic.AppTrafficData
import app.traffic.TrafficCoverageData
import app.traffic.TrafficData
import app.traffic.TrafficDetailData
import app.traffic.UsageDurationBean
import app.traffic.UsageDurationData
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.oplus.ums.common.env.UmsEnv
import com.oplus.usagecalculate.UsageCalculatorManager
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz.DeviceDataUsageProcessor
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.DecisionFlag
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import com.garsatia.teltavel.main.data.loader.loadBriefCard
import com.oplus.pantanal.ums.R
import teltavel.card.WrappedCardView
import usage.duration.day.UsageDayView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import summary.DeviceNormalSummary
import traffic.ByteFormatUtils
import traffic.DateRangeUtils

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceBriefTest {

    /**
     * A getter, so each use builds a new processor around the current application.
     */
    private val processor get() = DeviceDataUsageProcessor(RuntimeEnvironment.getApplication())
    /**
     * The candidate's score of 80 is the one the decided service is expected to carry.
     */
    private val candidate = BriefCandidateBiz(BriefBizType.DEVICE_USAGE, 80.0, emptyList(), DecisionFlag.NEED_DECISION_IN_BIZ, emptyMap())

    @Before
    fun setUp() {
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        UsageCalculatorManager.instance().init(RuntimeEnvironment.getApplication())
    }

    /**
     * Pairs a byte count with its formatted text, as the summaries display it.
     */
    private fun bytes(b: Long) = TrafficCoverageData(b, ByteFormatUtils.formatBytes(b))

    /** A period's mobile data and its apps, given as (usage type, bytes). */
    private fun period(mobile: Long, vararg apps: Pair<Int, Long>) = TrafficDetailData(bytes(mobile), bytes(mobile), bytes(0),
        apps.mapIndexed { i, (type, b) -> AppTrafficData(10_000 + i, "应用$i", ColorDrawable(), "pkg$i", AppMobileDetail(bytes(b)), type) })

    /**
     * This month's first app uses 1,288,490,188 bytes, 60% of 2048 MB (2,147,483,648 × 0.6). That
     * is the 60% the summary reports. The other two apps use 300 MB and 100 MB, and last month
     * holds no apps.
     */
    private fun month(thisMonth: Long, lastMonth: Long) = DeviceNormalSummary(trafficData = TrafficData(3, null, null, null,
        period(thisMonth, 2 to 1_288_490_188L, 4 to 300L * MB, 4 to 100L * MB), period(lastMonth)))

    @Test
    fun monthUsageGivesItsSummaryAndService() = runBlocking {
        // 2048 − 1536 = 512 MB more than last month, and 512 / 1536 rounds down to 33%.
        val summary = month(2048L * MB, 1536L * MB)
        assertEquals("本月已用移动数据 2.00GB，比上月多 512.0MB（33%），视频播放类应用占 60%",
            processor.buildResult(summary)!!.localSummary!!.content)
        // buildCandidates gives the shorter text, which compares with the same period last month
        // and leaves out the percentage and app share.
        assertEquals("本月已用移动数据 2.00GB，比上月同期多 512.0MB", processor.buildCandidates(summary)!!.localSummary!!.content)
        // A month with enough mobile data yields one data-usage service.
        val services = processor.decide(summary, candidate)
        assertEquals(BriefSubBizType.DEVICE_DATA_USAGE, services.single().subBizType)
        assertEquals(80.0, services.single().score, 0.0)
    }

    /** A day's summary names the two apps that used most of its mobile data, one after the other. */
    @Test
    fun dayUsageNamesItsTopTwoApps() {
        // The day period has 100 MB from apps of 60 MB and 40 MB, so the top app's share is 60%;
        // the month's 2048 MB is quoted at the end.
        val summary = DeviceNormalSummary(trafficData = TrafficData(1, period(100L * MB, 4 to 60L * MB, 4 to 40L * MB), null, null,
            period(2048L * MB), null))
        assertEquals("今天已用移动数据 100.0MB，用得最多的是应用0、应用1，最多的一个占 60%，本月已用 2.00GB。",
            processor.buildResult(summary)!!.localSummary!!.content)
    }

    @Test
    fun littleMobileDataGivesNothing() = runBlocking {
        // Only 40 KB used this month, which is too little for any result or service.
        val summary = month(40L * 1024, 1536L * MB)
        assertNull(processor.buildResult(summary))
        assertTrue(processor.decide(summary, candidate).isEmpty())
        // A null summary also gives an empty list rather than an error.
        assertTrue(processor.decide(null, candidate).isEmpty())
    }

    /** The device card's greeting from today's usage: the total of its apps, two-digit hours shortened. */
    @Test
    fun usageGivesTheCardGreeting() = runBlocking {
        // Each bean is one app with the given minutes converted to milliseconds.
        fun usage(vararg minutes: Long) = BizSourceData(BriefBizType.DEVICE_USAGE, "", DeviceNormalSummary(dataBean = UsageDurationData(
            minutes.map { UsageDurationBean(0L, "pkg$it", it * 60_000L, emptyList(), "应用", "其他", 18, null) })))
        val provider = DeviceUsageGreetingProvider()
        // 120 + 80 = 200 minutes, shown as 3 hours 20 minutes on the 2x2 card.
        assertEquals("今日用机\uD83D\uDCF1\n3小时20分钟", provider.getCardSummary(CardType.CARD_2X2, usage(120, 80))!!.content.text)
        // 725 minutes is 12 hours 5 minutes, and with two-digit hours the 4x2 text uses the
        // shorter hour unit.
        assertEquals("你今天已使用手机\n\uD83D\uDCF112时5分钟", provider.getCardSummary(CardType.CARD_4X2, usage(725))!!.content.text)
        // These inputs give no greeting: a 2x1 card with 30 minutes, and a 2x2 card with no apps
        // at all.
        assertNull(provider.getCardSummary(CardType.CARD_2X1, usage(30)))
        assertNull(provider.getCardSummary(CardType.CARD_2X2, usage()))
    }

    /** With usage access, the brief's usage data holds an app's foreground minutes from the platform's usage events. */
    @Test
    fun usageAccessGivesTheAppsMinutes() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Grants this package the usage-stats app op so the usage events can be read.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // The app is installed and given a launcher activity, so it appears as a launchable app in
        // the package manager.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.video"; applicationInfo = ApplicationInfo().apply { packageName = "com.example.video" } })
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.video"; name = "Main" } })
        // 50 minutes across today's start: yesterday's range (before noon) and today's (after) each hold 25 of them
        val today = DateRangeUtils.getRange(1).first
        val events = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Resumed 25 minutes before today starts and paused 25 minutes after.
        events.addEvent("com.example.video", today - 25 * 60_000L, UsageEvents.Event.ACTIVITY_RESUMED)
        events.addEvent("com.example.video", today + 25 * 60_000L, UsageEvents.Event.ACTIVITY_PAUSED)
        val data = DeviceBizProcessor(app).sourceDataFetcher.getBizSourceData(candidate, BizSourceCallerType.PAGE)
        // Only the 25 minutes inside today's range are counted.
        assertEquals(25 * 60_000L, data.data!!.dataBean!!.beans.single().usedMillis)
        // Those 25 minutes feed the same greeting the 2x2 card shows.
        assertEquals("今日用机\uD83D\uDCF1\n25分钟", DeviceUsageGreetingProvider().getCardSummary(CardType.CARD_2X2, data)!!.content.text)
    }

    /** A day-usage item's card is the usage-day view: the day's total and its most used apps. */
    @Test
    fun aDayUsageItemShowsTheUsageDayView() {
        // 95 + 40 + 20 + 5 = 160 minutes, which is 2 hours 40 minutes in total.
        val beans = listOf(95L, 40L, 20L, 5L).mapIndexed { i, minutes ->
            UsageDurationBean(0L, "pkg$i", minutes * 60_000L, listOf(9 to minutes * 60_000L), "应用$i", "其他", 18, null)
        }
        val card = loadBriefCard(BizSourceData(BriefBizType.DEVICE_USAGE, "", DeviceNormalSummary(dataBean = UsageDurationData(beans))),
            BriefSubBizType.DEVICE_APP_USAGE)
        val view = (card.view as WrappedCardView).cardWrapper!!.view as UsageDayView
        fun text(id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        assertEquals(listOf("2", "40"), listOf(text(R.id.usage_day_total_hour), text(R.id.usage_day_total_minute)))
        val list = view.findViewById<RecyclerView>(R.id.usage_day_app_list)!!
        // A RecyclerView only creates child rows after measure and layout; without them childCount
        // would be 0.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Three rows are shown in descending order, and the 5-minute app is not among them; 95
        // minutes reads as 1 hour 35 minutes.
        assertEquals(listOf("1 小时 35 分钟", "40 分钟", "20 分钟"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.app_name_list)!!.text.toString() })
    }

    /** A data-usage item's card shows the month's mobile data and the apps that used most of it; too few apps give no card. */
    @Test
    fun aDataUsageItemShowsTheMonthsMobileData() {
        fun card(summary: DeviceNormalSummary) =
            loadBriefCard(BizSourceData(BriefBizType.DEVICE_USAGE, "", summary), BriefSubBizType.DEVICE_DATA_USAGE)
        // For a data-usage item the wrapped view is a LinearLayout of text lines: the total, then
        // one line per app.
        val view = (card(month(2048L * MB, 1536L * MB)).view as WrappedCardView).cardWrapper!!.view as LinearLayout
        // The 1,288,490,188-byte app reads as 1.20 GB, and the MB apps have one decimal place.
        assertEquals(listOf("本月已用移动数据 2.00GB", "应用0  1.20GB", "应用1  300.0MB", "应用2  100.0MB"),
            (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() })

        // A month with a single app gives a card whose status is a view-load error rather than a
        // view.
        val fewApps = DeviceNormalSummary(trafficData = TrafficData(3, null, null, null, period(2048L * MB, 4 to 300L * MB), null))
        assertEquals(ModelDataStatus.CARD_VIEW_LOAD_ERROR, card(fewApps).dataStatus)
    }

    private companion object {
        /**
         * Binary megabyte: 1,048,576 bytes.
         */
        const val MB = 1024L * 1024
    }
}
