/*
 * Builds and sends one track upload for the app id. The content bytes are AES-encrypted with the
 * app secret. The app key, brand, IV, nonce, timestamp and SDK version form the query parameters,
 * and a SHA-256 sign is computed over the sorted query string, the ciphertext and the app secret.
 * That sign is added to the parameters and also passed as TrackRequest.sign, and the request is
 * posted to /v3_1/track/<appId>.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.upload.net.control.OkHttpClientNetworkControl
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.BrandUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.HashMap
import java.util.Locale
import com.oplus.nearx.track.internal.ext.CryptoUtils
import com.oplus.nearx.track.internal.ext.HexUtils

/**
 * @Description  网络请求
 */
class TrackUploadRequest(appId: Long) : UploadRequest(appId) {

    fun sendRequest(uploadHost: String, content: String): TrackResponse {
        val contentByte = HexUtils.toBytes(content)
        val handler = ContextManager.getTrackApi(appId)
        val pair = encryptAes(
            handler.configHelper.getAppSecret(),
            contentByte
        )
        val iv = pair.second
        val random = SecureRandom()
        random.nextBytes(ByteArray(20))
        val monitorKey: String = handler.configHelper.getAppKey()
        val nonce = (random.nextInt(10000) + 1000).toString()
        val timestamp = ((System.currentTimeMillis() / 1000).toString())
        //获取sign
        val newParams = HashMap<String, String>()
        // Empty optional values are left out, so they appear neither in the query string nor in
        // the signed input. nonce and versionName are never empty here, so only app_key and iv can
        // actually be dropped.
        if (monitorKey.isNotEmpty()) {
            newParams["app_key"] = monitorKey
        }
        val versionName = when (BrandUtils.brandCode.value) {
            1 -> "o"
            2 -> "rm"
            3 -> "op"
            else -> "other"
        }
        if (versionName.isNotEmpty()) {
            newParams["brand"] = versionName
        }
        if (iv.isNotEmpty()) {
            newParams["iv"] = iv
        }
        if (nonce.isNotEmpty()) {
            newParams["nonce"] = nonce
        }
        newParams["timestamp"] = timestamp
        newParams["sdk_version"] = "3043102"
        val encryptedBody: ByteArray = pair.first
        val sb = buildQueryString(newParams)!!
        val queryAndBody = CryptoUtils.mergeBytes(sb.toByteArray(Charsets.UTF_8), encryptedBody)
        // The secret is appended after the ciphertext, giving sign = SHA-256(sorted query +
        // encrypted body + app secret), rendered as lowercase hex.
        val signInput = CryptoUtils.mergeBytes(queryAndBody, handler.configHelper.getAppSecret().toByteArray())!!
        val sign = try {
            val sha = MessageDigest.getInstance("SHA-256")
            sha.update(signInput)
            HexUtils.toHexString(sha.digest()).lowercase(Locale.getDefault())
        } catch (e: Exception) {
            LogHelper.logger.error("TrackExt", "SHA encode error: $e")
            null
        } ?: ""
        // The sign is put into a copy only after hashing, so the sign parameter is never part of
        // its own input.
        val newParam = HashMap<String, String>()
        newParam.putAll(newParams)
        newParam["sign"] = sign
        LogHelper.logger.debug(
            "TrackUpload",
            "TrackUploadRequest sendRequest appId[$appId] sign[$sign] newParams=[$newParam]"
        )
        val header = linkedMapOf(
            "Content-Encoding" to "gzip",
            "Content-Type" to "text/json; charset=UTF-8"
        )
        val params = linkedMapOf<String, String>()
        params.putAll(newParam)
        val tmpByteData = pair.first
        // 最终的TrackRequest
        val trackRequest = TrackRequest(
            "$uploadHost/v3_1/track/$appId",
            header,
            params,
            mapOf(
                "CONNECT_TIME_OUT" to 5000,
                "READ_TIME_OUT" to 5000,
                "WRITE_TIME_OUT" to 5000
            ),
            tmpByteData,
            "POST",
            sign
        )

        return OkHttpClientNetworkControl(appId, trackRequest).execute()
    }
}
