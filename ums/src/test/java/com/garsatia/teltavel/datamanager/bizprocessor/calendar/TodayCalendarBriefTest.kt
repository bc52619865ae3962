/*
 * Tests the calendar brief's today and tomorrow processors. The today test points the brief
 * network client at a local test server, builds a brief for one meeting, and reads its local
 * summary and the first remote summary from summaryFlow. It then builds again from the same data
 * and expects the same remote text without another server request, so the model summary is cached.
 * The tomorrow test expects no services for an empty day. For two meetings, it expects one
 * service, whose id comes from a system property set before each test, and a local summary that
 * counts them.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.app.Application
import app.network.client.BriefApiClient
import calendar.CalendarData
import calendar.CalendarProviderEvent
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodaySubBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TomorrowSubBizProcessor
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.DecisionFlag
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.network.manager.briefTestServer
import com.oplus.ums.common.env.UmsEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodayCalendarBriefTest {

    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the test object was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The candidate has score 1.0, no services and the decide-in-biz flag, and is shared by both
     * tests.
     */
    private val candidate = BriefCandidateBiz(BriefBizType.CALENDAR, 1.0, emptyList(), DecisionFlag.NEED_DECISION_IN_BIZ, emptyMap())

    /**
     * A meeting starting two hours from now and lasting one hour (3,600,000 ms).
     */
    private fun meeting(title: String) = CalendarProviderEvent().apply {
        this.title = title
        startTime = System.currentTimeMillis() + 2 * 3_600_000L
        endTime = startTime + 3_600_000L
    }

    // The calendar cards' service ids are settings.
    @Before
    fun setIds() { System.setProperty("brief.calendar.normal_event.release", "1001") }

    /**
     * Clears the property so the 1001 id does not leak into other test classes in the same
     * process.
     */
    @After
    fun clearIds() { System.clearProperty("brief.calendar.normal_event.release") }

    @Test
    fun todaysCalendarBriefIsTheModelsSummaryOfTheEventsAndIsCached() = runBlocking {
        // The test server records each agent it is asked for, which the asserts below count.
        val server = briefTestServer
        UmsEnv.applicationContext = context
        // The network config must point at the test server's URL and key before initClients builds
        // clients from it.
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = server.baseUrl, publicKey = server.publicKey))
        BriefApiClient.initClients()
        // The summary cache is emptied so this test's first build really asks the server.
        CalendarSummaryUtils.llmCache = null
        val data = CalendarData(todayEvents = listOf(meeting("项目评审")))

        // The brief is built off the main thread, as the brief screen's loader builds it.
        val result = withContext(Dispatchers.IO) { TodaySubBizProcessor(context).buildNormalBrief(data, candidate, arrayListOf())!! }

        // The local summary is built from the event count, here 1, and needs no server.
        assertTrue(result.localSummary!!.content!!.contains("1个日程"))
        // The first value from summaryFlow is the remote summary from the model.
        val remote = result.summaryFlow!!.first()
        assertEquals(SummaryType.REMOTE, remote.summaryType)
        assertTrue(remote.content, remote.content!!.contains("项目评审"))
        // The request went to the calendar agent.
        assertEquals("calendar", server.agents.last())
        // The number of requests so far, used below to prove that the second build makes none.
        val asked = server.agents.size

        // The same events again: the model's summary comes from the cache, the server is not asked.
        val again = withContext(Dispatchers.IO) { TodaySubBizProcessor(context).buildNormalBrief(data, candidate, arrayListOf())!! }.summaryFlow!!.first()
        // Same events, same text: the second build takes the summary from the cache.
        assertEquals(remote.content, again.content)
        assertEquals(asked, server.agents.size)
    }

    @Test
    fun tomorrowWithoutEventsHasNoBriefAndWithEventsCountsThem() = runBlocking {
        UmsEnv.applicationContext = context
        val tomorrow = TomorrowSubBizProcessor(context)
        // With no events tomorrow, buildNormalBriefs returns null rather than an empty list.
        assertNull(tomorrow.buildNormalBriefs(candidate, java.util.concurrent.ConcurrentHashMap(), CalendarData(tomorrowEvents = emptyList())))

        val data = CalendarData(tomorrowEvents = listOf(meeting("晨会"), meeting("周会")))
        // The single service's id is the 1001 taken from the system property.
        val services = tomorrow.buildNormalBriefs(candidate, java.util.concurrent.ConcurrentHashMap(), data)!!
        assertEquals(listOf("1001"), services.map { it.serviceId })
        // The tomorrow summary starts with the count of its two meetings.
        assertTrue(tomorrow.buildNormalBrief(data, candidate, services)!!.localSummary!!.content!!.startsWith("明天有2个日程"))
    }
}
