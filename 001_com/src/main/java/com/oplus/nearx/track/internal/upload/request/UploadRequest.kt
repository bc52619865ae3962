/*
 * Provides the shared helpers for the upload requests. encryptAes produces the ciphertext and hex
 * IV that a subclass sends, and buildQueryString produces the sorted parameter string that the
 * subclasses sign.
 */
package com.oplus.nearx.track.internal.upload.request

import com.oplus.nearx.track.internal.ext.HexUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * @Description  上传抽象类，主要处理加密、签名参数拼接等
 */
abstract class UploadRequest(val appId: Long) {

    companion object {
        @JvmStatic
        fun encryptAes(
            aesKey: String,
            body: ByteArray
        ): Pair<ByteArray, String> {
            // Keys of 16 characters or fewer are padded with '=' up to 16, so "abc" becomes "abc"
            // plus 13 '='. Longer keys are kept and cut to their first 16 bytes below, which gives
            // AES-128.
            val finalKey = if (aesKey.length > 16) {
                aesKey
            } else {
                aesKey.padEnd(16, '=')
            }
            try {
                if (finalKey.isEmpty() || body.isEmpty()) {
                    // An empty body yields an empty ciphertext and an empty IV, which callers read
                    // as "no iv parameter".
                    return Pair(ByteArray(0), "")
                }
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val raw: ByteArray = finalKey.toByteArray()
                val skeySpec = SecretKeySpec(raw.copyOf(16), "AES")
                val initVector = ByteArray(16)
                // A fresh random 16-byte IV is made on every call. It is returned as hex because
                // CBC decryption needs the same IV.
                SecureRandom().nextBytes(initVector)
                val iv = IvParameterSpec(initVector)
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
                val encrypted = cipher.doFinal(body)
                return Pair(encrypted, HexUtils.toHexString(initVector))
            } catch (e: Exception) {
                LogHelper.logger.error("TrackExt", "getAES， ${LogHelper.getStackTraceString(e)}")
            }
            // Any cipher failure is only logged; the caller gets the same empty pair as for empty
            // input.
            return Pair(ByteArray(0), "")
        }

        /**
         * 拼接查询字符串
         * @return 返回的字符串: key1=value1&key2=value2...
         */
        @JvmStatic
        fun buildQueryString(paramMap: HashMap<String, String>): String? {
            //字典序排序
            val sb = StringBuilder()
            val keys = ArrayList(paramMap.keys)
            // Keys are sorted in natural String order and values are appended unescaped, so {b=2,
            // a=1} becomes "a=1&b=2&" and then drops its trailing '&' at the return.
            Collections.sort(keys)
            for (key in keys) {
                sb.append(key)
                sb.append("=")
                sb.append(paramMap[key])
                sb.append("&")
            }
            return sb.toString().substring(0, sb.length - 1)
        }


    }

}
