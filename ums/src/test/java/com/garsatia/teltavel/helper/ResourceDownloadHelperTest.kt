/*
 * Runs a local HttpServer on a free port. Each request under /ip/ increments downloads and returns
 * the body "anim", with status 404 for paths ending in missing.mp4. The test caches three IP
 * configs, then asks again for a file already cached and expects it to come from the cache.
 */
package com.garsatia.teltavel.helper

import android.app.Application
import app.pageconfig.IpConfig
import com.oplus.ums.common.env.UmsEnv
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

/** The brief's IP animations are downloaded once into the cache and then served from it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourceDownloadHelperTest {

    /**
     * Port 0 lets the system choose a free port, which the test reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * Counts every request, including the ones answered with 404.
     */
    private var downloads = 0

    @Before
    fun setUp() {
        UmsEnv.applicationContext = RuntimeEnvironment.getApplication()
        server.createContext("/ip/") { exchange ->
            downloads++
            val body = "anim".toByteArray()
            // The content length is set to the body size even for the 404 reply.
            exchange.sendResponseHeaders(if (exchange.requestURI.path.endsWith("missing.mp4")) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun anIpResourceIsCachedOnceAndEntriesWithoutOneAreDropped() = runBlocking {
        val base = "http://localhost:${server.address.port}/ip"
        val list = listOf(
            IpConfig(1, "$base/wave.mp4?v=2", 4),
            IpConfig(1, "$base/missing.mp4", 4),
            IpConfig(1, "$base/nosize.mp4", null)
        )
        // Of three entries, only one is expected back: the 404 entry and the entry with a null
        // size are dropped.
        val cached = ResourceDownloadHelper.cacheAllIpResource(list).first()
        assertEquals(1, cached.size)
        val file = File(cached[0].absolutePath!!)
        // The file is named from the URL path; the "?v=2" query does not appear in the name.
        assertEquals("wave.mp4", file.name)
        assertEquals("anim", file.readText())

        val again = ResourceDownloadHelper.cacheResource(4, "wave.mp4", "$base/wave.mp4").first()
        assertTrue(again.fromCache)
        // The test expects exactly two requests in all; the second cacheResource call adds none.
        assertEquals(2, downloads)
    }
}
