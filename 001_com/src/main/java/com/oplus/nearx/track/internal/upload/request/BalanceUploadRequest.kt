/*
 * Builds and sends one load-balancing upload for the app id. The content is turned into bytes and
 * AES-encrypted with the app key by encryptAes, then tagged with brand, nonce, timestamp, a salted
 * SHA-256 sign and the IV. Those parameters, sorted by buildQueryString and joined with the
 * ciphertext, are HMAC-SHA1 signed with the app secret. The result is posted to
 * /v3/balance/<appId> through OkHttpClientNetworkControl, and its response is returned unchanged.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.net.control.OkHttpClientNetworkControl
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.BrandUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.HashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import com.oplus.nearx.track.internal.ext.CryptoUtils
import com.oplus.nearx.track.internal.ext.HexUtils

/**
 * @Description  负载均衡上报
 */
class BalanceUploadRequest(appId: Long) : UploadRequest(appId) {


    fun sendRequest(uploadHost: String, content: String): TrackResponse {
        val contentByte = HexUtils.toBytes(content)
        val handler = ContextManager.getTrackApi(appId)
        // The app key serves as the AES key here, whereas TrackUploadRequest uses the app secret.
        // The first element is the ciphertext and the second the hex IV; both are empty when
        // encryption is skipped or fails.
        val pair = encryptAes(
            handler.configHelper.getAppKey(),
            contentByte
        )
        val iv = pair.second
        val random = SecureRandom()
        random.nextBytes(ByteArray(20))
        // nextInt(10000) yields 0..9999, so the nonce is a decimal string from 1000 to 10999.
        val nonce = (random.nextInt(10000) + 1000).toString()
        val timestamp = ((System.currentTimeMillis() / 1000).toString())
        // This sign is the hex SHA-256 of appId, nonce, timestamp and a fixed suffix concatenated
        // as text. It is sent as a query parameter, so it is also covered by the HMAC below.
        val sign = (appId.toString() + nonce + timestamp + "SIGN_SALT_PLACEHOLDER").toByteArray().let {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(it)
                HexUtils.toHexString(digest.digest())
            } catch (err: Throwable) {
                // If SHA-256 is unavailable, the sign falls back to the decimal String.hashCode of
                // the same text, so the request still carries a sign value.
                it.toString(Charsets.UTF_8).hashCode().toString()
            }
        }
        val versionName = when (BrandUtils.brandCode.value) {
            1 -> "o"
            2 -> "rm"
            3 -> "op"
            else -> "other"
        }
        val newParams: HashMap<String, String> = hashMapOf(
            "brand" to versionName,
            "nonce" to nonce,
            "timestamp" to timestamp,
            "sign" to sign,
            "sdk_version" to "3043102",
            "module_id" to appId.toString()
        )
        // The iv parameter is omitted when encryptAes returned an empty IV, as it does for an
        // empty body.
        if (iv.isNotEmpty()) {
            newParams["iv"] = iv
        }
        LogHelper.logger.debug(
            "TrackBalance",
            "BalanceUploadRequest sendRequest appId[$appId] newParams=[$newParams]"
        )
        val header = linkedMapOf(
            "Content-Encoding" to "gzip",
            "Content-Type" to "text/json; charset=UTF-8"
        )
        val params = linkedMapOf<String, String>()
        params.putAll(newParams)
        val encryptedBody = pair.first
        val monitorKey: String = handler.configHelper.getAppSecret().toString()
        // Sorting happens on newParams rather than on the LinkedHashMap copy, so the signed string
        // does not depend on insertion order.
        val sb = buildQueryString(newParams)!!
        // The HMAC input is the sorted query string bytes followed by the encrypted body, so the
        // body cannot change without breaking hmacSign.
        val hmacInput = CryptoUtils.mergeBytes(sb.toByteArray(), encryptedBody)!!
        val hmacSign = try {
            val mac = Mac.getInstance("HmacSHA1")
            val secretKey = SecretKeySpec(monitorKey.toByteArray(Charset.forName("UTF-8")), mac.algorithm)
            mac.init(secretKey)
            val rawHmac = mac.doFinal(hmacInput)
            HexUtils.toHexString(rawHmac)
        } catch (e: Exception) {
            LogHelper.logger.error("TrackExt", "HMAC-SHA1 encode error: $e")
            // A failed HMAC leaves hmacSign null, and the request goes out with an empty sign instead
            // of failing.
            null
        }
        // 最终的TrackRequest
        val trackRequest = TrackRequest(
            "$uploadHost/v3/balance/$appId",
            header,
            params,
            mapOf(
                "CONNECT_TIME_OUT" to 5000,
                "READ_TIME_OUT" to 5000,
                "WRITE_TIME_OUT" to 5000
            ),
            encryptedBody,
            "POST",
            hmacSign ?: ""
        )
        return OkHttpClientNetworkControl(appId, trackRequest).execute()
    }

}
