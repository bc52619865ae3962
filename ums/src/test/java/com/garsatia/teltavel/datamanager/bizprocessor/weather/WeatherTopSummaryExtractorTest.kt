/*
 * Checks the local top summary that WeatherTopSummaryExtractor builds from Shenzhen weather data
 * with two daily forecasts. Before each test, a package named WEATHER_APP is installed in the
 * sandbox package manager. When WeatherDataProvider is registered under the weather data
 * authority, the content carries highlighted text, shown by a closing gradient tag. Without that
 * provider, the content equals the authorization prompt formatted with the gradient color, and
 * WeatherAuthUtil.authDenied is set. extract() builds the input and runs the suspending extractor
 * under runBlocking.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherAuthUtil
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.DecisionFlag
import com.garsatia.teltavel.foundation.model.rawdata.BizCity
import com.garsatia.teltavel.foundation.model.rawdata.BizDailyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizObserveWeather
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.oplus.pantanal.ums.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherTopSummaryExtractorTest {
    /**
     * Read once when the test instance is built; each test gets its own instance.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun installWeatherApp() {
        // The weather app has to be present in both tests, so it is installed before each one.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = WEATHER_APP
            applicationInfo = ApplicationInfo().apply { packageName = WEATHER_APP }
        })
    }

    @Test
    fun theTopSummaryHighlightsTheWeatherOfTheAuthorizedWeatherApp() {
        // Registered only in this test; its query returns an empty cursor whose single column is
        // "data".
        Robolectric.buildContentProvider(WeatherDataProvider::class.java).create("com.oplus.weather.provider.data")

        val summary = extract()!!.localSummary!!.content!!

        // The closing gradient tag marks the highlighted part of the summary.
        assertTrue(summary, summary.contains("</gradient>"))
    }

    @Test
    fun withoutTheWeatherAuthorizationTheSummaryAsksForIt() {
        val summary = extract()!!.localSummary!!.content

        // The prompt string takes the gradient color as its format argument, so the expected text
        // is built the same way.
        val color = context.getString(R.string.highlight_color_gradient)
        assertEquals(context.getString(R.string.weather_boot_authorization1, color), summary)
        // The flag is an atomic value that stays set after the extraction.
        assertTrue(WeatherAuthUtil.authDenied.get())
    }

    private fun extract() = runBlocking {
        // Two daily forecasts, with index 0 for the first and index 1 for the second.
        val today = BizDailyForecast(0, 0L, "多云", 56, "晴", 18, 26, null, null, 10)
        val tomorrow = BizDailyForecast(1, 0L, "小雨", 7, "小雨", 17, 22, null, null, 80)
        val weather = WeatherData(
            BizCity("深圳"),
            BizObserveWeather(54, "24", "晴", "℃", "60", 3, "3", "东风", "25"),
            null, null, listOf(today, tomorrow), null, null, null
        )
        // A candidate for the weather business with a score of 1.0, empty lists and maps, and the
        // first declared DecisionFlag.
        val candidate = BriefCandidateBiz(BriefBizType.WEATHER, 1.0, emptyList(), DecisionFlag.values().first(), emptyMap())
        // A null is passed as the third argument; the result may be null, which is why the tests
        // use !!.
        WeatherTopSummaryExtractor(context).extractSummary(BizSourceData(BriefBizType.WEATHER, "", weather), candidate, null)
    }

    class WeatherDataProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns the same empty cursor whatever the URI or arguments.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = MatrixCursor(arrayOf("data"))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private companion object {
        const val WEATHER_APP = "com.coloros.weather2"
    }
}
