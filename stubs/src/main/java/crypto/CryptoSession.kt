// Stand-in for the vendor crypto SDK's session, which can't be had (the SDK's renamed package): an ECDH key agreement
// between a new EC key pair and the server's public key gives the session's AES key (SHA-256 of the shared secret);
// each message is Base64 of a random 16-byte IV and the cipher text. The header hands the server this session's
// public key, so the server derives the same key.
package crypto

import com.allawn.cryptography.EncryptException
import headset.SessionConfig
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoSession internal constructor(val biz: String, val url: String, val config: SessionConfig, serverKey: PublicKey) {
    val createdAt = System.currentTimeMillis()
    private val keyPair = KeyPairGenerator.getInstance(config.negotiationAlgorithm.keyAlgorithm).apply { initialize(256) }.generateKeyPair()
    private val key = KeyAgreement.getInstance(config.negotiationAlgorithm.agreement).run {
        init(keyPair.private)
        doPhase(serverKey, true)
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(generateSecret()), 0, config.encryptAlgorithm.keyBits / 8, "AES")
    }

    fun encrypt(data: String): String = try {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(config.encryptAlgorithm.transformation)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        Base64.getEncoder().encodeToString(iv + cipher.doFinal(data.toByteArray()))
    } catch (e: Exception) {
        throw EncryptException("encrypt failed", e)
    }

    fun decrypt(data: String): String = try {
        val bytes = Base64.getDecoder().decode(data.trim())
        require(bytes.size >= 16) { "too short" }
        val cipher = Cipher.getInstance(config.encryptAlgorithm.transformation)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        String(cipher.doFinal(bytes, 16, bytes.size - 16))
    } catch (e: Exception) {
        throw EncryptException("decrypt failed", e)
    }

    /** The header of the session config [name]: that name and this session's public key (X.509, Base64). */
    fun getHeader(name: String): String {
        if (name != config.name) throw EncryptException("no session config $name")
        return name + ";" + Base64.getEncoder().encodeToString(keyPair.public.encoded)
    }
}
