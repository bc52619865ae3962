// Stand-in for the brief server (its large language model), which can't be had: a small HTTP server on this
// machine that takes the brief requests the app's client sends (plain, or encrypted with the key that
// ServiceBasedTEE wraps for this server's public key) and answers with a brief made from the user's data: the
// values it holds, in order, cut to a sentence. A test points the client at it through NetworkConfigProvider.
package aibrief.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class BriefServerStandIn(private val maxLength: Int = 40) {
    private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The key clients wrap their message keys with: Base64 of its X.509 form. */
    val publicKey: String get() = Base64.getEncoder().encodeToString(keyPair.public.encoded)

    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}/"

    /** The agents of the requests served so far. */
    val agents = mutableListOf<String>()

    fun start(): BriefServerStandIn {
        server.createContext("/") { exchange ->
            val reply = try {
                answer(JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
            } catch (e: Exception) {
                JSONObject().put("code", 1).put("msg", "bad request: ${e.message}")
            }
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(request: JSONObject): JSONObject {
        agents += request.optString("agent")
        val dek = request.optString("encryptedDEK")
        val messages = request.get("messages")
        val list = when {
            dek.isNotEmpty() -> JSONArray(decrypt(dek, messages as String))
            messages is String -> JSONArray(messages)
            else -> messages as JSONArray
        }
        val values = mutableListOf<String>()
        for (i in 0 until list.length()) {
            val message = list.getJSONObject(i)
            if (message.optString("role") == "user") collect(message.optString("content"), values)
        }
        val brief = values.joinToString("，").take(maxLength)
        return JSONObject().put("code", 0).put("msg", "success")
            .put("data", JSONObject().put("content", "$brief。"))
    }

    private fun decrypt(dek: String, encrypted: String): String {
        val unwrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        unwrap.init(Cipher.UNWRAP_MODE, keyPair.private)
        val key = unwrap.unwrap(Base64.getDecoder().decode(dek), "AES", Cipher.SECRET_KEY) as SecretKey
        val data = Base64.getDecoder().decode(encrypted)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data, 0, 12))
        return String(cipher.doFinal(data, 12, data.size - 12), Charsets.UTF_8)
    }

    /** The text of a message, or the values of the JSON it holds, in order. */
    private fun collect(content: String, into: MutableList<String>) {
        val parsed = try { JSONTokener(content).nextValue() } catch (e: Exception) { content }
        leaves(parsed, into)
    }

    private fun leaves(value: Any?, into: MutableList<String>) {
        when (value) {
            is JSONObject -> value.keys().forEach { leaves(value.get(it), into) }
            is JSONArray -> for (i in 0 until value.length()) leaves(value.get(i), into)
            null, JSONObject.NULL -> Unit
            else -> value.toString().takeIf { it.isNotBlank() }?.let { into += it }
        }
    }
}
