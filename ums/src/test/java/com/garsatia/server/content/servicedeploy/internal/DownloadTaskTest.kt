/*
 * Robolectric tests that run DownloadTask.downloadUpkFileTask against a local HTTP server serving
 * byte arrays registered by path. Each upk is built as a zip holding a manifest resource and an
 * optional card config. It is signed with apksig using a fresh RSA key and a self-signed
 * certificate. setUp writes the trusted certificate to a file and passes its path through a system
 * property, so it must run before any download. The results are checked through the returned
 * RepoInfo, the stored bytes, the cache DAO row and, in the decision case, a content-observer
 * notification.
 */
package com.garsatia.server.content.servicedeploy.internal

import android.app.Application
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import cloud.CloudEntityManager
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.android.apksig.ApkSigner
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.common.utils.FileUtils
import com.sun.net.httpserver.HttpServer
import context.AppContextHolder
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.spongycastle.x509.X509V3CertificateGenerator
import upk.UpkCheckUtil

/**
 * A upk is downloaded from its url, checked (its hash, its APK signature, its signer against the trusted certificate,
 * its minimum host version) and stored in the download cache; one that fails a check is refused and deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadTaskTest {
    /**
     * Bodies to serve, keyed by request path; a path that is missing, or whose body is empty, is
     * answered with 404.
     */
    private val served = mutableMapOf<String, ByteArray>()
    /**
     * Port 0 lets the system pick a free port, which download reads back from server.address.
     * JUnit builds a new instance for each test, so each test gets its own server, started in
     * setUp and stopped in tearDown.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = served[exchange.requestURI.path] ?: ByteArray(0)
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }
    /**
     * The trusted key pair and its self-signed certificate are created once per test instance;
     * upks signed with trustedKeys pass the signer check.
     */
    private val trustedKeys = keys()
    private val trusted = certificate(trustedKeys)
    private lateinit var dir: File

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        MainSwitchStatusHelper.setStatus(true)
        server.start()
        // Download destination; each upk is written there under its hash, and the refusal tests
        // assert that no file is left under it.
        dir = File(RuntimeEnvironment.getApplication().filesDir, "repository")
        val trustedFile = File(RuntimeEnvironment.getApplication().filesDir, "trusted.cer").apply { writeBytes(trusted.encoded) }
        // The trusted certificate is handed over by file path; tearDown clears the property so it
        // does not carry over into other test classes.
        System.setProperty("upk.trusted.cert", trustedFile.path)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("upk.trusted.cert")
    }

    @Test
    fun aSignedUpkIsDownloadedCheckedAndStored() {
        val upk = signedUpk(trustedKeys, trusted, """{"host":{"minHostVersion":0}}""")
        // The helper's defaults give service id svc.weather and version 3, which the asserts below
        // expect back.
        val repoInfo = download("/weather.upk", upk)!!
        assertEquals("svc.weather", repoInfo.serviceId)
        assertEquals(3L, repoInfo.versionCode)
        // The stored file must be byte-for-byte the served upk.
        assertEquals(upk.toList(), File(repoInfo.path!!).readBytes().toList())
        // The cache row looked up by service id points at the same stored path.
        assertEquals(repoInfo.path, DownloadTask.upkManagerLazy.value.cacheDao.getDownloadByServiceId("svc.weather")!!.path)
    }

    @Test
    fun aUpkThatFailsACheckIsRefusedAndDeleted() {
        val good = signedUpk(trustedKeys, trusted, """{"host":{"minHostVersion":0}}""")
        // a byte changed after signing: the hash is the changed file's, the signature no longer verifies
        val tampered = good.copyOf().also { it[60] = (it[60] + 1).toByte() }
        assertNull(download("/tampered.upk", tampered, "svc.bad"))
        // signed, but by a key that the trusted certificate did not issue
        val otherKeys = keys()
        assertNull(download("/other.upk", signedUpk(otherKeys, certificate(otherKeys), """{"host":{"minHostVersion":0}}"""), "svc.bad"))
        // needs a newer host than this app
        assertNull(download("/newer.upk", signedUpk(trustedKeys, trusted, """{"host":{"minHostVersion":${Long.MAX_VALUE}}}"""), "svc.bad"))
        // Passes when the directory was never created or holds only directories, so all three
        // refused downloads left no file behind.
        assertFalse(dir.exists() && dir.walk().any { it.isFile })
        // All three refusals use svc.bad, so no cache row may exist for it.
        assertNull(DownloadTask.upkManagerLazy.value.cacheDao.getDownloadByServiceId("svc.bad"))
    }

    @Test
    fun aUpkWithoutACardConfigIsRefusedAndDeleted() {
        // A null card config builds a zip with only the manifest entry.
        assertNull(download("/plain.upk", signedUpk(trustedKeys, trusted, null), "svc.plain"))
        assertFalse(dir.exists() && dir.walk().any { it.isFile })
        assertNull(DownloadTask.upkManagerLazy.value.cacheDao.getDownloadByServiceId("svc.plain"))
    }

    @Test
    fun aDecisionWaitingOnAUpkIsPublishedAgainOnceItIsStored() {
        // the decision found no repo entry for the service's version, so it waits on the upk
        UpkCheckUtil.onRepoInfoMissing("svc.news", "3")
        CloudEntityManager.resultDao().insertAll(listOf(ResultEntity(serviceId = "svc.news")))
        var notified = 0
        RuntimeEnvironment.getApplication().contentResolver.registerContentObserver(DecisionProvider.DECISION_URI, false,
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) { notified++ }
            })
        // fromDecision is true here, so this download is the one that should republish the waiting
        // decision.
        assertTrue(download("/news.upk", signedUpk(trustedKeys, trusted, """{"host":{"minHostVersion":0}}"""), "svc.news", true) != null)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one change notification on the decision URI is expected.
        assertEquals(1, notified)
        assertNull(UpkCheckUtil.keysToSatisfyNum["svc.news3"])
    }

    /**
     * Serves the bytes at path, hashes an identical temp copy so the expected hash always matches
     * what is served, and runs the task inside runBlocking so the test waits for the RepoInfo or
     * null. The destination is dir/<hash>, and the version is 3.
     */
    private fun download(path: String, upk: ByteArray, serviceId: String = "svc.weather", fromDecision: Boolean = false): com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo? {
        served[path] = upk
        val file = File.createTempFile("upk", ".upk").apply { writeBytes(upk) }
        val url = "http://127.0.0.1:${server.address.port}$path"
        val meta = MetaDataInfo(serviceId, 3, "w.upk", url, FileUtils.hashFile(file)!!, "")
        return runBlocking { DownloadTask.downloadUpkFileTask(meta, File(dir, meta.fileHash).path, serviceId, 3, fromDecision) }
    }

    /**
     * A fresh 2048-bit RSA key pair on each call, so each signer made with it is distinct.
     */
    private fun keys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Self-signed: issuer and subject are the same name, and the certificate is signed with the
     * private half of the key it certifies. Its validity starts at the epoch.
     */
    private fun certificate(keys: KeyPair): X509Certificate = X509V3CertificateGenerator().run {
        setSerialNumber(BigInteger.ONE)
        setIssuerDN(X500Principal("CN=upk"))
        setSubjectDN(X500Principal("CN=upk"))
        setNotBefore(Date(0))
        setNotAfter(Date(4_000_000_000_000))
        setPublicKey(keys.public)
        setSignatureAlgorithm("SHA256withRSA")
        generate(keys.private)
    }

    /**
     * Writes an unsigned zip with the manifest and, unless cardConfig is null,
     * assets/card-config.json. apksig then signs it into a second temp file, whose bytes are
     * returned. The zip stream is closed by use before signing, so the archive is complete when
     * apksig reads it.
     */
    private fun signedUpk(keys: KeyPair, cert: X509Certificate, cardConfig: String?): ByteArray {
        val unsigned = File.createTempFile("unsigned", ".zip")
        ZipOutputStream(unsigned.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            // The manifest comes from the test resource /upk/manifest.axml; if that resource is
            // absent, the !! throws.
            zip.write(javaClass.getResourceAsStream("/upk/manifest.axml")!!.readBytes())
            if (cardConfig != null) {
                zip.putNextEntry(ZipEntry("assets/card-config.json"))
                zip.write(cardConfig.toByteArray())
            }
        }
        val signed = File.createTempFile("signed", ".upk")
        ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("upk", keys.private, listOf(cert)).build()))
            .setInputApk(unsigned).setOutputApk(signed).build().sign()
        return signed.readBytes()
    }
}
