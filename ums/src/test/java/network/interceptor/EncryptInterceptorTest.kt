/*
 * Checks a full round trip through ApiService's signing and encrypting interceptors. A fresh EC
 * key pair stands for the server, and its public half is handed to the client through the
 * crypto.publicKey system property. The last interceptor plays the server and redoes the protocol
 * with the private helpers: ECDH between the server's private key and the client key from the
 * cipherInfo header, then SHA-256 of the shared secret as the AES key. Bodies are AES/CTR with a
 * random 16-byte IV placed in front of the ciphertext, all in Base64. The test checks that the
 * decrypted body equals the plain request, that the signature matches, and that the client hands
 * back the answer decrypted.
 */
package network.interceptor

import android.app.Application
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A service-governance request, through ApiService's signing and encrypting interceptors, reaches the server signed
 * and encrypted under the session key agreed with the server's EC key; the server's encrypted answer comes back plain.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptInterceptorTest {

    @Test
    fun requestIsSignedAndEncryptedAndAnswerDecrypted() {
        // A 256-bit EC pair: for ECDH to agree, the client's key must lie on the same curve.
        val serverKeys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        System.setProperty("crypto.publicKey", Base64.getEncoder().encodeToString(serverKeys.public.encoded))
        val plain = """{"servicePkgId":"s1"}"""
        var received = ""
        // Plays the server: agrees the session key from the cipherInfo header, reads the body, answers encrypted.
        val server = Interceptor { chain ->
            val request = chain.request()
            // Everything after the first semicolon of cipherInfo is read as the client's Base64
            // X.509 public key; the part before it is not checked.
            val key = sessionKey(serverKeys.private, request.header("cipherInfo")!!.substringAfter(";"))
            val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
            received = aes(Cipher.DECRYPT_MODE, key, body)
            // The sign header must be the hex SHA-256 of appKey, then the timestamp header, then
            // the plain body. So signing has to see the body before EncryptInterceptor replaces
            // it.
            assertEquals(("ums-admin" + request.header("timestamp") + received).encodeUtf8().sha256().hex(), request.header("sign"))
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(aes(Cipher.ENCRYPT_MODE, key, """{"code":0}""").toResponseBody()).build()
        }
        // Interceptors run in the order they are added. appKey is therefore set before signing,
        // and the body is signed before it is encrypted.
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("appKey", "ums-admin").build()) }
            .addInterceptor(SignInterceptor())
            .addInterceptor(EncryptInterceptor(RuntimeEnvironment.getApplication()))
            .addInterceptor(server).build()
        // use closes the response once its body has been read into a string.
        val answer = client.newCall(Request.Builder().url("http://localhost/api")
            .post(plain.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }
        assertEquals(plain, received)
        assertEquals("""{"code":0}""", answer)
    }

    /**
     * Derives the same key the client must derive. The ECDH shared secret is hashed with SHA-256,
     * and those 32 bytes become the AES key.
     */
    private fun sessionKey(serverKey: PrivateKey, clientKey: String): SecretKeySpec {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(serverKey)
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(clientKey))), true)
        return SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES")
    }

    private fun aes(mode: Int, key: SecretKeySpec, text: String): String {
        // CTR needs no padding, so the ciphertext is exactly as long as the text, e.g. 10 bytes in
        // give 10 bytes out, plus the 16-byte IV.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        return if (mode == Cipher.ENCRYPT_MODE) {
            // Each message gets a new random IV, because reusing one under the same key in CTR
            // mode would repeat the keystream.
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            cipher.init(mode, key, IvParameterSpec(iv))
            Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
        } else {
            val bytes = Base64.getDecoder().decode(text)
            // The first 16 decoded bytes are the IV and the rest is ciphertext; input shorter than
            // 16 bytes fails here.
            cipher.init(mode, key, IvParameterSpec(bytes, 0, 16))
            String(cipher.doFinal(bytes, 16, bytes.size - 16))
        }
    }
}
