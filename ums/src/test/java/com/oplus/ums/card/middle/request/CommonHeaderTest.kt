/*
 * Checks that a service built by ServiceClient.createService sends the common device headers on
 * each request, and that a header the call sets itself is kept. Koin supplies CardProxyApi as the
 * fixed Packages table. EnvConfigManager.userProtocolAgreed is on for the call and is turned off
 * again in tearDown. An interceptor added through the builder hook captures the outgoing request
 * and answers it locally, so the headers can be compared without a network.
 */
package com.oplus.ums.card.middle.request

import android.app.Application
import android.os.Build
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.oplus.ums.card.common.ConfigUtils
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.common.proxy.CardProxyApi
import com.oplus.ums.card.middle.env.EnvConfigManager
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

/** The card server's requests (ServiceClient) carry the common device header; a header the call sets itself stays. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: CommonUtils keeps the first CardProxyApi it is handed for the process.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.middle.request"])
class CommonHeaderTest {

    /**
     * Retrofit interface with one GET whose "model" header is set per call, so the test can see
     * whether the common headers overwrite a header the caller set.
     */
    interface Ping {
        @GET("ping")
        fun ping(@Header("model") model: String): Call<ResponseBody>
    }

    /** The installed-package lookups (the package manager's side) can't be had here: version codes from a table. */
    private object Packages : CardProxyApi {
        /**
         * Only com.oplus.smartengine has an entry, with 150. The test expects that number back as
         * the uiEngineVersion header, and a missing id yields 0 through getDuration.
         */
        val versions = mapOf("com.oplus.smartengine" to 150L)
        override fun getProxy(cardId: String): CardProxy? = null
        override fun getCount(cardId: String) = 0
        override fun getDuration(cardId: String) = versions[cardId] ?: 0L
        override fun getExtras(cardId: String): Bundle? = null
        override fun getIntValue(cardId: String) = 0
        override fun getTimestamp(cardId: String) = -1L
        override fun hasCard(cardId: String) = false
        override fun isActive(cardId: String) = false
        override fun isEnabled(cardId: String) = false
        override fun isFlagSet(cardId: String) = false
    }

    @After
    fun tearDown() {
        stopKoin()
        // EnvConfigManager is a process-wide object, so the flag the test turned on is put back to
        // keep it from reaching later tests in this sandbox.
        EnvConfigManager.userProtocolAgreed = false
    }

    @Test
    fun requestCarriesCommonHeader() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single<CardProxyApi> { Packages } })
        }
        // Turned on before the service is created and the call is made, so the request is built
        // with the user protocol agreed.
        EnvConfigManager.userProtocolAgreed = true
        var sent: Request? = null
        // The server can't be reached here: the last interceptor answers in its place.
        val answer = Interceptor { chain ->
            sent = chain.request()
            // OkHttp's Response.Builder.build() needs a request, a protocol, a code and a message,
            // so all four are set on the local answer.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }
        // The lambda gets the client builder and adds the answering interceptor. The captured
        // request is checked below for the common headers, so they must already be on it when it
        // reaches this interceptor.
        val api = ServiceClient.createService("https://card.example/", Ping::class.java) { it.addInterceptor(answer) } as Ping
        api.ping("own-model").execute()

        // execute() is synchronous and runs the interceptor chain on this thread, so sent is
        // filled by now unless the chain never reached the answer.
        val request = sent!!
        // The call's own "model" value survives: the common headers do not replace a header that
        // is already set.
        assertEquals("own-model", request.header("model"))
        assertEquals(Build.VERSION.RELEASE, request.header("androidVersion"))
        assertEquals(ConfigUtils.getLocale().toString(), request.header("uLang"))
        assertEquals("CN", request.header("trackRegion"))
        assertEquals("-1", request.header("engineVersion"))
        assertEquals("UNKNOWN", request.header("al"))
        // Worked value: the table's 150 for com.oplus.smartengine, turned into the string "150".
        assertEquals("150", request.header("uiEngineVersion"))
        assertEquals("0", request.header("appVersionCode"))
    }
}
