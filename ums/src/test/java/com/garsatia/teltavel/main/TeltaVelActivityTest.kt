package com.garsatia.teltavel.main

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.core.os.bundleOf
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataSdkFetcher
import app.network.client.BriefApiClient
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.network.manager.briefTestServer
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import calendar.CalendarData
import calendar.SuggestEventEntity
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.nearme.instant.xcard.CardClient
import com.oplus.channel.client.ClientChannel
import com.garsatia.teltavel.calendarui.panel.SuggestContentFragment
import com.garsatia.teltavel.calendarui.panel.SuggestPanelFragment
import com.garsatia.teltavel.foundation.model.BizSourceData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import refresh.CalendarDataRefresher
import refresh.CalendarRefreshRequest
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garsatia.teltavel.calendarui.adapter.CalendarAdapter
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarChangeAdapter
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.ViewSizeType
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.settings.ValteVex
import com.oplus.pantanal.ums.R
import com.oplus.ums.awaitTrue
import com.oplus.ums.stopProgram
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.SettingsStore
import teltavel.SettingsProviderHolder
import teltavel.view.BizItem
import teltavel.view.HeaderSummaryAdapter
import teltavel.view.TeltaVelItem
import java.time.Duration
import java.util.Locale
import java.net.InetSocketAddress
import com.sun.net.httpserver.HttpServer
import com.oplus.garsatia.ums.card.configuration.provider.answer
import com.oplus.garsatia.ums.card.configuration.provider.playTheCardServer
import com.oplus.garsatia.ums.card.configuration.provider.stopTheCardServer

/**
 * Started as the program starts (UmsApplication from the manifest): the brief screen opens, loads its greeting,
 * and once the title shows, fills its list with the summaries that the brief's business processors made from
 * the user's calendar.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the brief's group manager keeps the groups that it read first for as long as it lives.
@Config(instrumentedPackages = ["app.teltavel.sync"])
class TeltaVelActivityTest {
    private val locale = Locale.getDefault()
    private var screen: ActivityController<TeltaVelActivity>? = null

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        // The brief client stays pointed at the server stand-in: a model request still running after the test would
        // otherwise hand the default settings' empty key to the client's TEE, which keeps the first key it is given.
        CalendarSummaryUtils.llmCache = null
        CalendarProvider.meetings.retainAll(listOf("项目评审"))
        // The weather fetcher keeps the last weather it read for the process.
        WeatherDataSdkFetcher.getInstance(RuntimeEnvironment.getApplication()).weatherData = null
        // The screen goes before the next test, so no layout pass of it is left pending on the main looper.
        screen?.destroy()
        stopProgram()
    }

    @Test
    fun theBriefScreenShowsTheCalendarSummaryOfToday() {
        val adapter = openTheBrief().headerAdapter()
        val end = System.currentTimeMillis() + 30_000
        fun summaries() = adapter.currentList.filterIsInstance<TeltaVelItem.SummaryItem>().flatMap { it.summaries }
        while (summaries().isEmpty() && System.currentTimeMillis() < end) idle()

        assertTrue(adapter.currentList.toString(), adapter.currentList.any { it is TeltaVelItem.TitleItem && it.title.text.contains("小明") })
        assertTrue(summaries().toString(), summaries().any { it.contains("日程") })
    }

    /** With every brief switch off the header asks to switch them on instead of summarising. */
    @Test
    fun withEveryBriefSwitchOffTheHeaderLinksToTheSwitches() {
        val switches = SettingsProviderHolder.valteVexProvider
        val saved = ArrayList<ValteVex>()
        val adapter = openTheBrief {
            saved += switches.storage.getAll()
            saved.forEach { switches.update(it.copy(isEnabled = false)) }
        }.headerAdapter()
        try {
            val end = System.currentTimeMillis() + 30_000
            fun switchOff() = adapter.currentList.filterIsInstance<TeltaVelItem.SettingOffViewItem>()
            while (switchOff().isEmpty() && System.currentTimeMillis() < end) idle()
            // Once typed, the notice stays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            repeat(10) { idle() }

            assertTrue(adapter.currentList.toString(), switchOff().single().settingOffView.single().contains("去设置开启"))
            assertTrue(adapter.currentList.none { it is TeltaVelItem.SummaryItem })
        } finally {
            Thread { saved.forEach { switches.update(it) } }.apply { start() }.join()
        }
    }

    /**
     * Once its typewriter ends the brief loads its cards through the card view loader: the calendar item's
     * card view lists the day's events (today's and tomorrow's items each get one).
     */
    @Test
    fun theBriefsCalendarItemGetsItsCardView() {
        val fragment = loadTheCards()

        // The test's calendar answers the meeting for today and for tomorrow alike.
        assertEquals(listOf(listOf("项目评审"), listOf("项目评审")), fragment.cards().map { card -> events(card).map { it.title } })
        // The cards' state reaches the fragment's list of normal items.
        val end = System.currentTimeMillis() + 30_000
        while (fragment.contentAdapter.currentList.size < 2 && System.currentTimeMillis() < end) idle()
        assertEquals(2, fragment.contentAdapter.currentList.filterIsInstance<BizItem.TeltaVelItem>().size)
    }

    /** A change of the calendar's tasks reaches the brief through its change adapter and shows in the calendar cards in place. */
    @Test
    fun aCalendarChangeShowsInTheCalendarCard() {
        val fragment = loadTheCards()
        val cards = fragment.cards()
        CalendarProvider.meetings += "周会"
        RuntimeEnvironment.getApplication().contentResolver.notifyChange(CalendarChangeAdapter.TASKS_URI, null)
        val end = System.currentTimeMillis() + 30_000
        while (events(cards.first()).size < 2 && System.currentTimeMillis() < end) idle()

        assertEquals(listOf("项目评审", "周会"), events(cards.first()).map { it.title })
        assertEquals(cards, fragment.cards())
    }

    /** A day of seven events shows five in the calendar card; its more button shows all seven, then five again. */
    @Test
    fun theCalendarCardsMoreButtonShowsAllTheDaysEvents() {
        CalendarProvider.meetings += listOf("周会", "午餐", "面试", "培训", "复盘", "晚会")
        val card = loadTheCards().cards().first()
        val more = card.findViewById<View>(R.id.calendar_more_container)!!
        assertEquals(listOf(5, View.VISIBLE), listOf(events(card).size, more.visibility))

        more.performClick()
        idle()
        assertEquals(7, events(card).size)
        assertEquals("收起", card.findViewById<TextView>(R.id.more_content)!!.text.toString())
        more.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = card.findViewById<RecyclerView>(R.id.calendar_list)!!
        assertEquals(listOf(5, ViewGroup.LayoutParams.WRAP_CONTENT), listOf(events(card).size, list.layoutParams.height))
    }

    /**
     * Calendar data with suggestions shows the calendar card's suggestions row; its tap opens the suggestion
     * panel over the brief, which lists them under their count.
     */
    @Test
    fun theCalendarCardsSuggestionsOpenInThePanel() {
        val fragment = loadTheCards()
        val item = fragment.viewModel.dataSource.getSummaryState().value.first()
        val viewData = item.views.single()
        val suggestions = listOf("买花", "订餐厅").mapIndexed { i, title ->
            SuggestEventEntity("", "r$i", title, "task", allDay = 0, duration = null, availability = null, createTime = null, rRule = null, rDate = null)
        }
        val request = CalendarRefreshRequest(
            item.subBizType, BizSourceData(BriefBizType.CALENDAR, null, CalendarData(suggestEvents = suggestions)),
            viewData.originServiceInfo.copy(extras = mapOf("showSuggest" to true))
        )
        GlobalScope.launch { (viewData.refreshable as CalendarDataRefresher).refreshViewData(request, item) }
        val row = viewData.view!!.findViewById<View>(R.id.calendar_suggest)!!
        val end = System.currentTimeMillis() + 30_000
        while (row.findViewById<TextView>(R.id.suggest_subtitle)!!.text.isEmpty() && System.currentTimeMillis() < end) idle()
        assertEquals("买花、订餐厅", row.findViewById<TextView>(R.id.suggest_subtitle)!!.text.toString())

        row.performClick()
        fun panel() = fragment.childFragmentManager.fragments.filterIsInstance<COUIBottomSheetDialogFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<SuggestPanelFragment>()?.firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<SuggestContentFragment>()?.firstOrNull()?.view
        while (panel() == null && System.currentTimeMillis() < end) idle()
        val list = panel()!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1080, 2000)
        val rows = (0 until list.childCount).map { i ->
            list.getChildAt(i).findViewById<TextView>(if (i == 0) R.id.suggest_panel_head else R.id.suggest_name)!!.text.toString()
        }
        assertEquals(listOf("共 2 条建议日程", "买花", "订餐厅"), rows)
    }

    /**
     * Opened by its link, the brief types its summaries (the weather app's weather among them) and then loads its
     * cards by itself; each row's title is the summary that the brief server made of the item's data (the
     * calendar's: its events).
     */
    @Test
    fun theBriefOpenedByItsLinkShowsItsCardsWithTheModelsSummaries() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("oplusbrief://teltavel/main?source=widget2x2&greetingType=2&displayType=0"))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.coloros.weather2" })
        Robolectric.buildContentProvider(WeatherProvider::class.java).create("com.oplus.weather.provider.data")
        val fragment = openTheBrief(link)
        val header = fragment.headerAdapter()
        fun titles() = fragment.contentAdapter.currentList.filterIsInstance<BizItem.TeltaVelItem>()
            .flatMap { it.views }.map { it.findViewById<TextView>(R.id.title_view)!!.text.toString() }
        val end = System.currentTimeMillis() + 30_000
        while (titles().none { it.contains("项目评审") } && System.currentTimeMillis() < end) idle()

        assertEquals("0", fragment.viewModel.displayType)
        assertEquals(2, fragment.cards().size)
        assertTrue(titles().toString(), titles().any { it.contains("项目评审") })
        assertTrue(briefTestServer.agents.toString(), "calendar" in briefTestServer.agents)
        val summaries = header.currentList.filterIsInstance<TeltaVelItem.SummaryItem>().flatMap { it.summaries }.map { it.toString() }
        assertTrue(summaries.toString(), summaries.any { it.contains("晴") })
        // The brief's card client has had the card service open the brief's channel, through which it asks for its card configs.
        assertTrue(ClientChannel.clientsNamed("seedling_client_ums_ai_flow").isNotEmpty())
    }

    /**
     * With the quick app platform installed and the card server giving out the weather services' quick-app cards (in
     * the sizes that the brief's weather rules ask, by day, by night and on top), the brief shows the weather card in
     * its row, loaded in the quick-app card engine from the card's link; each card is tagged by the size it was given.
     */
    @Test
    // A sandbox of its own: the card configs that it has given out stay in the process's card service.
    @Config(instrumentedPackages = ["app.teltavel.sync", "com.oplus.instant.router"])
    fun theBriefShowsTheWeatherCardThatTheCardServerGivesOut() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/card/group/list/v3") {
            it.answer(listOf("536878110" to 2, "536878111" to 3, "536878105" to 1, "536878709" to 5).withIndex().joinToString(",",
                """{"code":8000,"traceId":"t1","data":[{"id":7,"name":"weather","state":1,"cards":[""", "]}]}") { (i, card) ->
                """{"type":${91002 + i},"name":"weather.$i","category":1,"size":${card.second},"serviceId":"${card.first}","instantCard":{"instantCardUrl":"hap://card/weather/$i"}}"""
            })
        }
        playTheCardServer(server)
        try {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.nearme.instant.platform"
                applicationInfo = ApplicationInfo().apply {
                    packageName = "com.nearme.instant.platform"
                    metaData = bundleOf("platformVersion" to 1100, "api_level" to 33, "biz_version" to 5)
                }
            })
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.nearme.instant.platform")))
            val configs = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
            app.contentResolver.call(configs, "requestCloudCard", null, null)
            awaitTrue("the weather cards given out") {
                app.contentResolver.call(configs, "getCardConfigList", null, bundleOf("selection" to "type", "argValue" to 91002))
                    ?.getParcelableArray("data").orEmpty().isNotEmpty()
            }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.coloros.weather2" })
            Robolectric.buildContentProvider(WeatherProvider::class.java).create("com.oplus.weather.provider.data")
            val fragment = openTheBrief(Intent(Intent.ACTION_VIEW, Uri.parse("oplusbrief://teltavel/main?source=widget2x2&greetingType=2&displayType=0")))
            fun cardViews(view: View?): List<CardClient.CardView> = if (view is CardClient.CardView) listOf(view)
                else if (view is ViewGroup) (0 until view.childCount).flatMap { cardViews(view.getChildAt(it)) } else emptyList()
            fun weather() = fragment.viewModel.dataSource.getSummaryState().value.filter { it.bizType == BriefBizType.WEATHER }
                .flatMap { it.views }.flatMap { cardViews(it.view) }.map { it.data }
            val end = System.currentTimeMillis() + 30_000
            while (weather().isEmpty() && System.currentTimeMillis() < end) idle()
            assertTrue(weather().toString(), weather().isNotEmpty() && weather().all { it.startsWith("hap://card/weather/") })
            // Each card is tagged by the size the card server gave it: the top 2x2 card, the row's 2x4 (day) or 4x4 (night) card.
            val sizes = mapOf("536878105" to ViewSizeType.SIZE_2x2, "536878110" to ViewSizeType.SIZE_2x4, "536878111" to ViewSizeType.SIZE_4x4)
            val cards = fragment.viewModel.dataSource.getTopBizData().cards.mapNotNull { it.viewData } +
                fragment.viewModel.dataSource.getSummaryState().value.filter { it.bizType == BriefBizType.WEATHER }.flatMap { it.views }
            assertTrue(cards.toString(), cards.size == 2 && cards.all { sizes[it.originServiceInfo.serviceId] == it.viewSizeType })
        } finally {
            stopTheCardServer(server)
        }
    }

    /** Opens the brief: once its summaries are typed, its cards load. */
    private fun loadTheCards(): TeltaVelFragment {
        val fragment = openTheBrief()
        val end = System.currentTimeMillis() + 30_000
        while (fragment.cards().size < 2 && System.currentTimeMillis() < end) idle()
        return fragment
    }

    private fun TeltaVelFragment.cards() =
        viewModel.dataSource.getSummaryState().value.flatMap { it.views }.mapNotNull { it.view }

    private fun events(card: View) = (card.findViewById<RecyclerView>(R.id.calendar_list)!!.adapter as CalendarAdapter).items

    private fun TeltaVelFragment.headerAdapter() =
        (binding.teltaVelList.adapter as ConcatAdapter).adapters.filterIsInstance<HeaderSummaryAdapter>().single()

    /** Opens the brief screen of the started program (by [intent]), with [before] run just before it opens. */
    private fun openTheBrief(intent: Intent? = null, before: () -> Unit = {}): TeltaVelFragment {
        // The brief is for simplified Chinese only.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, "com.android.permission.GET_INSTALLED_APPS"
        )
        Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY)
        // The brief's business groups, as its cloud config stores them (off the main thread): the calendar in
        // every time slice.
        Thread {
            TeltaVelDatabase.getInstance(app).getGroupDao()
                .insertAll(listOf("calendar", "weather").map { GroupItem(it, "", "1,2,3,4,5,6,7,8", "90,90,90,90,90,90,90,90", 0) })
            before()
        }.apply { start() }.join()
        SettingsStore.putString("userName", "小明")
        // The brief server: its stand-in on this machine.
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = briefTestServer.baseUrl, publicKey = briefTestServer.publicKey))
        BriefApiClient.initClients()
        CalendarSummaryUtils.llmCache = null

        val activity = Robolectric.buildActivity(TeltaVelActivity::class.java, intent).setup().also { screen = it }.get()
        return activity.supportFragmentManager.findFragmentById(R.id.ai_flow_container) as TeltaVelFragment
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    /** The weather app's weather: sunny today and tomorrow in Hangzhou (a row a part of it, by its type). */
    class WeatherProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("type", "cityName", "weatherCode", "temp", "weatherDesc", "weather_index", "dayWeather", "dayWeatherId", "tempMin", "tempMax")).apply {
                addRow(arrayOf<Any?>(1, "杭州", 54, "25", "晴", null, null, null, null, null))
                for (day in 0..1) addRow(arrayOf<Any?>(2, null, null, null, null, day, "晴", 54, 18, 26))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** The calendar's instances of today: a meeting in two hours (and the meetings added after it, an hour apart). */
    class CalendarProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(p).apply {
                val begin = System.currentTimeMillis() + 2 * 3_600_000L
                meetings.forEachIndexed { i, title ->
                    val start = begin + i * 3_600_000L
                    addRow(arrayOf<Any?>(i + 1L, title, "", start, start + 3_600_000L, 0, 0))
                }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            val meetings = mutableListOf("项目评审")
        }
    }
}
