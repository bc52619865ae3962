/*
 * Prepares request-signing inputs. hmacSha256 gives the lowercase hex HMAC-SHA256 of UTF-8 data
 * under a UTF-8 key. canonicalizeQuery turns a URL's query into key=value pairs sorted by key, so
 * "x?b=2&a=x%20y" becomes "a=x y&b=2". A hashing failure is logged and yields an empty string
 * instead of throwing.
 */
package com.garsatia.teltavel.network.utils

import java.net.URLDecoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import app.log.AppLogger

object SignatureUtil {

    @JvmStatic
    fun hmacSha256(data: String, key: String): String {
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val dataBytes = mac.doFinal(data.toByteArray(Charsets.UTF_8))
            // Each byte becomes two hex digits, so the 32-byte MAC yields 64 characters.
            dataBytes.joinToString("") { String.format("%02x", it) }
        } catch (e: Exception) {
            AppLogger.e("HeaderUtil", "${e.message}")
            ""
        }
    }

    /**
     * Returns the URL's query parameters sorted by key, with values URL-decoded, joined by '&'.
     */
    @JvmStatic
    fun canonicalizeQuery(url: String): String {
        // Only the text between the first and second '?' is used, and a URL with no '?' yields "".
        val queryPart = url.split("?").let {
            if (it.size > 1) it[1] else ""
        }
        if (queryPart.isEmpty()) return ""
        return queryPart
            .split("&")
            .mapNotNull {
                // With limit 2, any '=' inside the value is kept, and pieces without '=' are
                // dropped.
                val pair = it.split("=", limit = 2)
                if (pair.size == 2) {
                    val value = try {
                        // Turns '+' into a space and %XX into bytes; if an escape is malformed,
                        // the raw value is kept.
                        URLDecoder.decode(pair[1], "UTF-8")
                    } catch (e: Exception) {
                        pair[1]
                    }
                    pair[0] to value
                } else null
            }
            .sortedWith(compareBy { it.first })
            .joinToString("&", transform = QueryPairFormatter())
    }

    val lazyRequestTransform: (Any) -> String by lazy { { value: Any -> value.toString() } }
    val lazyResponseTransform: (Any) -> String by lazy { { value: Any -> value.toString() } }
    val lazyCipherFactory: Regex by lazy { Regex("\\?") }
    val lazyHashProvider: Regex by lazy { Regex("&") }
    val lazyClientProvider: Regex by lazy { Regex("=") }
}
