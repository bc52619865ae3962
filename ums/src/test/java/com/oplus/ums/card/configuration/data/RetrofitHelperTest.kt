/*
 * Checks that a card group request through RetrofitHelper reaches a local HTTP server, and that a
 * second request whose reply has an unchanged md5 gets the cached reply. setUp starts the server
 * on a free port, points EnvConfigManager at it and starts Koin with stub package and
 * cloud-settings lookups. tearDown undoes each of these so that the shared EnvConfigManager state
 * and the Koin context do not leak into other tests. The handler records each request's md5 header
 * and numbers its replies, and the test reads that record after both calls.
 */
package com.oplus.ums.card.configuration.data

import android.app.Application
import android.os.Bundle
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.common.proxy.CardProxyApi
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/** The card group request (RetrofitHelper) asks the test server and keeps an unchanged reply (same md5) from its cache. */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: CommonUtils keeps the first CardProxyApi it is handed for the process.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.configuration.data"])
class RetrofitHelperTest {

    /** The installed-package lookups can't be had here: none is installed. */
    private object Packages : CardProxyApi {
        /**
         * Every lookup answers as if no card exists: null, zero or false, and -1 for the
         * timestamp.
         */
        override fun getProxy(cardId: String): CardProxy? = null
        override fun getCount(cardId: String) = 0
        override fun getDuration(cardId: String) = 0L
        override fun getExtras(cardId: String): Bundle? = null
        override fun getIntValue(cardId: String) = 0
        override fun getTimestamp(cardId: String) = -1L
        override fun hasCard(cardId: String) = false
        override fun isActive(cardId: String) = false
        override fun isEnabled(cardId: String) = false
        override fun isFlagSet(cardId: String) = false
    }

    /** The cloud settings can't be had here: the response cache is switched on. */
    private object CloudSettings : ServerConfigProvider {
        /**
         * Returns its first argument, so each integer setting falls back to the default that the
         * caller passes in.
         */
        override fun getInt(i: Int, str: String, str2: String) = i
        override fun getStringValue() = ""
        override fun isAvailable() = true
        override fun registerListener(configChangeListener: ConfigChangeListener) = Unit
        override fun getString(str: String, str2: String): String? = null
    }

    /**
     * Port 0 lets the system pick a free port, which setUp reads back from server.address to build
     * the base url.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * One entry per request, in arrival order; the entry is null when the request carried no md5
     * header.
     */
    private val sentMd5 = mutableListOf<String?>()
    private var reply = 0

    @Before
    fun setUp() {
        server.createContext("/api/card/group/list/v3") { exchange ->
            sentMd5 += exchange.requestHeaders.getFirst("md5")
            // Incremented before the body is built, so the first reply's traceId is t1 and the
            // second's is t2.
            reply++
            val body = """{"code":8000,"traceId":"t$reply","data":[]}""".toByteArray()
            // Every reply carries the same md5, m1, which is what makes the second reply count as
            // unchanged.
            exchange.responseHeaders.add("md5", "m1")
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // These three settings are all set before any request is made; tearDown restores each of
        // them.
        EnvConfigManager.userProtocolAgreed = true
        EnvConfigManager.env = 2
        EnvConfigManager.testBaseUrl = "http://localhost:${server.address.port}/"
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single<CardProxyApi> { Packages }
                single<ServerConfigProvider> { CloudSettings }
            })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
        EnvConfigManager.userProtocolAgreed = false
        EnvConfigManager.env = 1
        EnvConfigManager.testBaseUrl = ""
    }

    @Test
    fun unchangedReplyIsServedFromCache() = runBlocking {
        val helper = RetrofitHelper()
        val first = helper.requestResponseModel(0)
        val second = helper.requestResponseModel(0)

        assertEquals(8000, first.code)
        assertEquals("t1", first.traceId)
        // The second request sends the cached md5; the server's reply has the same md5, so the cached reply wins.
        assertEquals(listOf(null, "m1"), sentMd5)
        // The result is t1 and not t2: the server answered both requests, as sentMd5 shows, yet
        // the body returned is the cached first one.
        assertEquals("t1", second.traceId)
    }
}
