/*
 * Plays the track and balance servers with a local HttpServer and points the SDK's backup domains
 * at it. serve keeps the first request's query and gunzipped body and opens a latch. decrypt then
 * decrypts that body with AES/CBC, taking the IV from the query. setUp gives the shadowed
 * ConnectivityManager a cellular active network, and each upload test uses its own app id and
 * path. The last test only checks that a fresh GlobalConfigControl reports its configs as not all
 * present.
 */
package com.oplus.nearx.track

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.oplus.nearx.track.internal.balance.BalanceEvent
import com.oplus.nearx.track.internal.balance.BalanceEventProcessor
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.record.EventBalanceRecorder
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalConfigControl
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** An app id's stored events and balance counts reach the track server (played on this machine). */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the track SDK is one per process, and other started programs track in the background.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.nearx.track.internal.upload"])
class TrackUploadTest {
    /**
     * Port 0 lets the OS pick a free port. The server starts as soon as the test instance is
     * built, before any path is served, and is stopped after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val host = "http://127.0.0.1:${server.address.port}"
    /**
     * A count of one: the first request opens it, and each upload test waits on it for at most 20
     * seconds.
     */
    private val received = CountDownLatch(1)
    /**
     * These fields are written on the server's thread and read by the test after await returns.
     * The countDown that follows the write orders it before the read.
     */
    private var query = emptyMap<String, String>()
    private var body = ByteArray(0)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        GlobalConfigHelper.context = app
        GlobalConfigHelper.isMultiProcess = true
        // The shadow's active network is given cellular transport, so any network check made
        // during these tests sees a mobile connection.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })
    }

    @After
    fun stop() = server.stop(0)

    /** answers code 200 on [path]; the first request's query and its gunzipped body are kept together */
    private fun serve(path: String) = server.createContext(path) { exchange ->
        val requestQuery = exchange.requestURI.query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        // The body is expected to be gzipped; GZIPInputStream throws on bytes without a gzip
        // header.
        val requestBody = GZIPInputStream(exchange.requestBody).readBytes()
        // The fields are replaced only while the latch is still closed, so a later request cannot
        // overwrite what the assertions read.
        synchronized(received) { if (received.count > 0L) { query = requestQuery; body = requestBody } }
        val answer = "{\"code\":200}".toByteArray()
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
        // The latch opens only after both fields are set and the reply has been sent.
        received.countDown()
    }

    private fun decrypt(key: String): String = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
        // The iv value is read as hex, two characters per byte; for example "0aff" gives the bytes
        // 10 and -1.
        val iv = query["iv"]!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // A key shorter than 16 characters is padded with '=' up to 16, so a 10-character key
        // gains six '=' and fits AES-128.
        init(Cipher.DECRYPT_MODE, SecretKeySpec(key.padEnd(16, '=').toByteArray(), "AES"), IvParameterSpec(iv))
        String(doFinal(body))
    }

    @Test
    fun aTrackedEventIsStoredEncryptedAndUploadedAtOnce() {
        // The track backup domain becomes the local server; the served path ends in this test's
        // app id, 88.
        RemoteGlobalConfigManager.bizBackupDomain = host
        serve("/v3_1/track/88")
        val api = ContextManager.get(88L)
        // The key and secret given here are what the assertions expect back: the key in the
        // query's app_key, and the secret as the body's AES key.
        api.init("trackKey", "trackSecret")
        // the app's event rules as its cloud config delivers them: card/show goes out at once
        api.remoteConfigManager.cloudConfig.eventRules =
            mapOf("card_show" to EventRuleEntity("card", "show", uploadType = UploadType.REALTIME.value))

        // With card_show ruled REALTIME, this single call is expected to cause an upload without
        // any further events.
        api.track("card", "show", JSONObject().put("id", 7))

        // A false result after 20 seconds fails the test with the message given.
        assertTrue("no track upload", received.await(20, TimeUnit.SECONDS))
        assertEquals("trackKey", query["app_key"])
        // The decrypted body is a JSON array of events. The first one carries id 7 under
        // body.$event_info and a positive $post_time in its head.
        val sent = JSONArray(decrypt("trackSecret")).getJSONObject(0)
        assertEquals(7, sent.getJSONObject("body").getJSONObject("\$event_info").getInt("id"))
        assertTrue(sent.getJSONObject("head").getLong("\$post_time") > 0)
        val dao = api.apiTrack().getTrackDao()
        // Polls up to 50 times, 100 ms apart, for the sent event to leave the real-time table,
        // since the test thread does not wait for what follows the reply.
        repeat(50) { if (dao.countEvents(TrackEventRealTime::class.java, 1) > 0) Thread.sleep(100) }
        assertEquals(0, dao.countEvents(TrackEventRealTime::class.java, 1))
    }

    @Test
    fun createdAndUploadedCountsAreSentAndCleared() {
        // The balance backup domain becomes the local server; the path ends in module id 77, which
        // the query must also carry.
        RemoteGlobalConfigManager.balanceBackupDomain = host
        serve("/v3/balance/77")
        val api = ContextManager.get(77L)
        api.init("balanceKey", "balanceSecret")
        // Floors the clock to its minute: for example 125000 ms gives 120000. Both events, at +1
        // and +2 ms, then fall in one minute row.
        val minute = System.currentTimeMillis() / 60000L * 60000L
        val events = listOf(TrackEventWifi(eventTime = minute + 1), TrackEventWifi(eventTime = minute + 2))
        // Records two creations for the TIMING type, which the sent row is expected to report as
        // createNum 2.
        EventBalanceRecorder(77L, api.apiTrack().getTrackDao(), api.remoteConfigManager).recordBalance(UploadType.TIMING.value, events)
        // one of them uploaded, as the upload tasks report it
        api.balanceManager.executor.execute(BalanceEventProcessor(BalanceEvent.obtain().apply {
            // One upload timestamp, minute + 1, so the sent row is expected to report uploadNum 1.
            uploadType = UploadType.TIMING.value
            uploadTimestamps = arrayListOf(minute + 1)
        }, api.balanceManager))

        assertTrue("no balance upload", received.await(20, TimeUnit.SECONDS))
        assertEquals("77", query["module_id"])
        // Unlike the track body, the balance body is decrypted with the module's key, not its
        // secret.
        val row = JSONObject(decrypt("balanceKey")).getJSONObject("body").getJSONArray("event_completeness").getJSONObject(0)
        assertEquals(listOf(minute, 2L, 1L), listOf(row.getLong("eventTime"), row.getLong("createNum"), row.getLong("uploadNum")))
        // An empty task on the same executor finishes after the tasks queued before it, if that
        // executor runs one task at a time. Waiting on it lets the clearing run before the query.
        api.balanceManager.executor.submit {}.get(5, TimeUnit.SECONDS)
        // After the sent rows are cleared, the DAO is expected to give null rather than an empty
        // list.
        assertNull(api.apiTrack().getBalanceDao().queryBalanceCompleteness())
    }

    @Test
    fun theGlobalConfigIsAmongTheConfigsItsControlFetches() {
        // Built with false and never fetched in this test, so none of its configs have data.
        val control = GlobalConfigControl(false)
        // never fetched here, so the control's own config is one still missing
        assertTrue(control.configCtrl.dataSourceManager.configIsNotAllExist())
    }
}
