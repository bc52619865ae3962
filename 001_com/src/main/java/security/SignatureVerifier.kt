// Written from its callers: the check of a config package's signature, which the tree lacks.
package security

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks an ECDSA (SHA-256) signature of [content] with a public key given as hex X.509. */
object SignatureVerifier {
    @JvmStatic
    fun verify(publicKey: String, content: ByteArray, signature: ByteArray): Boolean = try {
        val keyBytes = publicKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(keyBytes))
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(content)
            verify(signature)
        }
    } catch (e: Exception) {
        false
    }
}
