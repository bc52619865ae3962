/*
 * Sends one request through an OkHttp client whose first interceptor is DeviceInfoInterceptor and
 * whose last one plays the server, then checks the headers that reached the server. The order of
 * setup matters. The application context, Koin and the package meta-data are all in place before
 * the call. The engine version in ContextState is set to 0 first, so the header has to report the
 * 7 put in the meta-data.
 */
package network.interceptor

import android.app.Application
import android.os.Bundle
import appstate.ContextState
import com.oplus.ums.common.env.UmsEnv
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A server request (as ApiService's client sends it) carries the device-info headers, the engine version read once from the meta-data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoInterceptorTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun requestCarriesDeviceInfo() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        startKoin { androidContext(app) }
        // Robolectric's package info for this app is edited in place, keeping any meta-data
        // already present and adding the version key to it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.run {
            metaData = (metaData ?: Bundle()).apply { putInt("seedlingEngineVersion", 7) }
        }
        ContextState.getInstance().engineVersion = 0
        val sent = mutableListOf<Request>()
        // Plays the server: records what reaches it.
        val server = Interceptor { chain ->
            sent += chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }
        val client = OkHttpClient.Builder().addInterceptor(DeviceInfoInterceptor()).addInterceptor(server).build()
        // execute() runs the whole chain on this thread, so sent is filled before the assertions
        // run; close() releases the response body.
        client.newCall(Request.Builder().url("http://localhost/x").build()).execute().close()
        // single() fails if the request reached the server more than once or not at all.
        val headers = sent.single().headers
        assertEquals("ums-admin", headers["appKey"])
        assertEquals("7", headers["engineVersion"])
        assertEquals("PHONE", headers["device"])
        // umsVersion and lang are compared with what the runtime itself reports, so the test holds
        // for whatever version and locale the sandbox has.
        assertEquals(ContextState.getInstance().umsVersion.toString(), headers["umsVersion"])
        assertEquals("-1", headers["metisVersion"])
        assertEquals(app.resources.configuration.locales.get(0).language, headers["lang"])
    }
}
