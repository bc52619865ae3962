// Stand-in for the vendor crypto SDK's service-based TEE, which can't be had: the device's secure environment is
// replaced by the JDK's crypto. Each cipher is AES-256-GCM under a new random key; its cipher material is that key
// wrapped with the configured RSA public key (RSA/OAEP), so only the server can read the messages.
package com.lorvirel.crypto.scheme

import com.lorvirel.crypto.entity.ConfigureEntity
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class ServiceBasedTEE(private val config: ConfigureEntity) {

    /** A new AES-GCM cipher; [aad] is bound to every message it encrypts (none when null). */
    fun newEngineAesGCMCipher(aad: ByteArray?): AesGcmCipher {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(config.publicKey)))
        val wrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        wrap.init(Cipher.WRAP_MODE, publicKey)
        return AesGcmCipher(key, wrap.wrap(key), aad)
    }

    class AesGcmCipher(private val key: SecretKey, val cipherMaterial: ByteArray, private val aad: ByteArray?) {
        /** The 12-byte IV followed by the cipher text and its tag. */
        fun encrypt(plain: ByteArray): ByteArray {
            val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
            aad?.let { cipher.updateAAD(it) }
            return iv + cipher.doFinal(plain)
        }
    }
}
