/*
 * Checks the remote weather summary that WeatherRemoteRepository fetches from the shared brief
 * test server. Each test that expects a summary sets UmsEnv.applicationContext, points
 * NetworkConfigProvider at the server's base URL and public key, and only then calls
 * BriefApiClient.initClients(). It then takes the first emission of the repository's summary flow.
 * The first test also grants READ_CALENDAR and installs FakeCalendar under the calendar authority,
 * so today's event reaches the request. The second adds one hourly forecast, and the third expects
 * no flow at all when the city is null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import aibrief.config.NetworkConfig
import aibrief.config.NetworkConfigProvider
import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import app.network.client.BriefApiClient
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherRemoteRepository
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.foundation.model.rawdata.BizCity
import com.garsatia.teltavel.foundation.model.rawdata.BizHourlyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizObserveWeather
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.network.manager.briefTestServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherRemoteSummaryTest {

    /**
     * A getter, not a stored value: each access asks RuntimeEnvironment again, so it returns the
     * application of the sandbox that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Sets only the city and the observed weather and leaves the other six fields null; the
     * observation's "晴" is the text that the first test looks for in the content.
     */
    private fun weather(city: String?) = WeatherData(
        BizCity(city), BizObserveWeather(1, "25", "晴", "℃", "40", 3, "3", "东风", "26"),
        null, null, null, null, null, null
    )

    /** The calendar provider of the device, with one event in the middle of today. */
    class FakeCalendar : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Calendar instance URIs end with the begin and end of the range in epoch millis, so
            // the last two path segments are parsed as those two bounds.
            val (from, to) = uri.pathSegments.takeLast(2).map { it.toLong() }
            // Twelve hours after the range start, e.g. from = 0 and to = 86_400_000 give noon =
            // 43_200_000.
            val noon = from + 12 * 3_600_000L
            // Adds the one-hour event only when noon falls before the range end, so a range
            // shorter than twelve hours gets an empty cursor; the row's values follow the order of
            // the caller's projection.
            return MatrixCursor(projection).apply { if (noon < to) addRow(arrayOf(7L, "项目评审", "", noon, noon + 3_600_000L, 0, 0)) }
        }
        // The provider only answers queries: its type is null and writes change nothing.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun theWeatherBriefIsTheModelsSummaryOfTheCitysWeatherAndTodaysCalendar() = runBlocking {
        val server = briefTestServer
        // Without this grant the calendar would not be read, and the event's title could not
        // appear in the content.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR)
        Robolectric.setupContentProvider(FakeCalendar::class.java, CalendarContract.AUTHORITY)
        UmsEnv.applicationContext = context
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = server.baseUrl, publicKey = server.publicKey))
        BriefApiClient.initClients()

        // The city is set, so the test expects a flow rather than null and reads only its first
        // emission.
        val summary = WeatherRemoteRepository.getRemoteFlowSummaryData(context, weather("杭州"))!!.first()

        assertEquals(SummaryType.REMOTE, summary.summaryType)
        assertEquals(SummaryStatus.SUCCESS, summary.status)
        assertTrue(summary.content, summary.content!!.contains("杭州"))
        assertTrue(summary.content!!.contains("当前天气状况为晴"))
        assertTrue(summary.content!!.contains("项目评审"))
        // The last agent the server recorded is the weather agent.
        assertEquals("weather", server.agents.last())
        // The emitted summary is also kept as the repository's cached summary.
        assertEquals(summary, WeatherRemoteRepository.cacheSummary)
    }

    /** The hours of today's forecast (its times in epoch seconds) go to the model with the weather. */
    @Test
    fun todaysHourlyForecastReachesTheModel() = runBlocking {
        val server = briefTestServer
        UmsEnv.applicationContext = context
        NetworkConfigProvider.updateConfig(NetworkConfig(baseUrl = server.baseUrl, publicKey = server.publicKey))
        BriefApiClient.initClients()
        // The forecast's time is now in epoch seconds, so the hour falls within today.
        val hour = BizHourlyForecast(10, System.currentTimeMillis() / 1000, 7, "小雨", 22, 80, 70, 80, 2, "弱", "℃", "3", 90)

        val summary = WeatherRemoteRepository.getRemoteFlowSummaryData(context, weather("杭州").copy(hourlyForecastWeatherArrayList = listOf(hour)))!!.first()

        // The expected text combines the hour's weather text, its temperature with the unit and
        // its precipitation probability.
        assertTrue(summary.content, summary.content!!.contains("小雨，22℃，降水概率80%"))
    }

    @Test
    fun withoutACityNoModelSummaryIsAsked() = runBlocking {
        UmsEnv.applicationContext = context
        // With a null city the repository returns null itself; this test configures no server, so
        // the null comes before any request is made.
        assertNull(WeatherRemoteRepository.getRemoteFlowSummaryData(context, weather(null)))
    }
}
