/*
 * Runs a config refresh of TangramConfigCtrl against an HttpServer on a free local port. refresh
 * serves a gzipped check-update answer naming one config at version 1, and serves the config
 * package at a second path. It then marks the active network as Wi-Fi, builds the controller for
 * the test environment with that URL, and waits up to 60 s for the service's file or error. Before
 * each refresh, the signing tests put a hex-encoded public key into a system property. The package
 * is signed with the matching private key or with another one. The last test checks that
 * ConfigKeysList returns only keys that are not already pending.
 */
package com.heytap.nearx.tangramconfig

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.GsonBuilder
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.gzip
import com.heytap.nearx.tangramconfig.datasource.ConfigKeysList
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Observable
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.heytap.nearx.tangramconfig.anotation.Config as CloudConfig

/**
 * Declares the config the controller fetches: code greeting, type 2, matching the item refresh
 * serves. create returns an implementation whose getFile delivers the downloaded file.
 */
@CloudConfig(configCode = "greeting", type = 2)
interface GreetingFileService {
    fun getFile(): Observable<File>
}

/**
 * Each call makes a new 256-bit EC pair. A test that needs one key on both sides passes the same
 * pair to pack and to the property.
 */
internal fun keyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()

/** A config package as the server signs it: header, code, version, type, signature, gzip content. */
internal fun pack(code: String, version: Int, text: String, signer: KeyPair): ByteArray {
    // The signature is taken over the gzipped bytes rather than the text, and those bytes are
    // written last.
    val content = gzip(text.toByteArray())
    val signature = Signature.getInstance("SHA256withECDSA").run {
        initSign(signer.private); update(content); sign()
    }
    val codeBytes = code.toByteArray()
    // With code greeting (8 bytes), a 71-byte signature and 30 content bytes, the buffer is
    // 10+8+5+71+30 = 124 bytes. The 10 are two shorts, an int and the 2-byte code length, and the
    // 5 are the version int and the type byte.
    return ByteBuffer.allocate(10 + codeBytes.size + 5 + signature.size + content.size).apply {
        // The int is the length from the code length through the signature: 2+8+5+71 = 86 in the
        // example. Content starts right after that span.
        putShort(1); putShort(1); putInt(2 + codeBytes.size + 5 + signature.size)
        putShort(codeBytes.size.toShort()); put(codeBytes); putInt(version); put(2); put(signature); put(content)
    }.array()
}

/** A config refresh of a product against a config server on this machine (the vendor's can't be had). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TangramConfigCtrlTest {
    /**
     * Port 0 lets the system pick a free port, read back for url. Each test instance starts its
     * own server, and stop shuts it down.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val url = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /**
     * Each handler answers 200 with the whole body, since its length is known before sending.
     */
    private fun serve(path: String, body: ByteArray) = server.createContext(path) { exchange ->
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** Serves one product whose only config, version 1, is [packBytes]; returns the file the service delivers, or the error. */
    private fun refresh(
        productId: String, packBytes: ByteArray,
        encode: (BatchCheckUpdateConfigResponse) -> ByteArray = BatchCheckUpdateConfigResponse.ADAPTER::encode
    ): Triple<File?, Throwable?, TangramConfigCtrl> {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network a Wi-Fi transport, so the controller sees a Wi-Fi connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // Points at the /files/greeting path served below, with the same code, type 2 and version
        // 1 that the package carries.
        val item = UpdateConfigItem("greeting", 1, "$url/files/greeting", type = 2, config_version = 1)
        val answer = BatchCheckUpdateConfigResponse(200, listOf(CheckUpdateConfigResponse(listOf(item), 1)))
        // The answer is encoded by encode, which is the response ADAPTER unless a test passes
        // another, and is then gzipped. The path holds the product id, so each test uses its own.
        serve("/v5/sdk/$productId/checkUpdate", gzip(encode(answer)))
        serve("/files/greeting", packBytes)

        val ctrl = TangramConfigCtrl.Builder().productId(productId).apiEnv(Env.TEST).configUpdateUrl(url)
            .networkCallback(object : INetworkCallback {
                override fun isNetworkAvailable() = true
            })
            .defaultConfigs(GreetingFileService::class.java).build(app)
        // Whichever callback fires first counts the latch down, so the await returns on success or
        // failure. file and error are read only after it.
        val done = CountDownLatch(1)
        var file: File? = null
        var error: Throwable? = null
        ctrl.create(GreetingFileService::class.java).getFile().subscribe({ file = it; done.countDown() }, { error = it; done.countDown() })
        assertTrue("no answer from the config service", done.await(60, TimeUnit.SECONDS))
        return Triple(file, error, ctrl)
    }

    @Test
    fun aNewConfigVersionIsDownloadedVerifiedAndDelivered() {
        val signer = keyPair()
        System.setProperty("tangramconfig.test.signatureKey", signer.public.encoded.joinToString("") { "%02x".format(it) })
        val (file, error, ctrl) = refresh("refresh_ok", pack("greeting", 1, "hello", signer))
        assertNull(error)
        assertEquals("hello", file!!.readText())
        // Right after the refresh, checkUpdate must return false. The message names a 120 s window
        // in which a repeat check may not go out.
        assertFalse("a second check within 120 s goes out", ctrl.checkUpdate())
    }

    @Test
    fun anAnswerThatSpellsOutItsNullsIsRead() {
        val signer = keyPair()
        System.setProperty("tangramconfig.test.signatureKey", signer.public.encoded.joinToString("") { "%02x".format(it) })
        // Encodes the answer as JSON with explicit null fields instead of the adapter's form, so
        // the client must read that form too.
        val (file, error, _) = refresh("refresh_nulls", pack("greeting", 1, "hello", signer)) {
            GsonBuilder().serializeNulls().create().toJson(it).toByteArray()
        }
        assertNull(error)
        assertEquals("hello", file!!.readText())
    }

    @Test
    fun aPackageSignedByAnotherKeyIsRejected() {
        System.setProperty("tangramconfig.test.signatureKey", keyPair().public.encoded.joinToString("") { "%02x".format(it) })
        // The property holds one new key while the package is signed by another. No file may be
        // delivered, and the error must be an IllegalStateException.
        val (file, error, _) = refresh("refresh_bad_key", pack("greeting", 1, "forged", keyPair()))
        assertNull(file)
        assertTrue(error.toString(), error is IllegalStateException)
    }

    @Test
    fun aKeyListPartlyPendingIsLeftWithItsNewKeys() {
        val ctrl = TangramConfigCtrl.Builder().productId("keys_overlap").apiEnv(Env.TEST).configUpdateUrl(url)
            .build(RuntimeEnvironment.getApplication())
        val pending = ConfigKeysList(ctrl)
        // The first call marks a and b as pending. The second, with b, c and d, must return only c
        // and d.
        pending.filterConfigKey(listOf("a", "b"))
        assertEquals(listOf("c", "d"), pending.filterConfigKey(listOf("b", "c", "d")))
    }
}
