package upk

import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.security.GeneralSecurityException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The certificate check of a downloaded upk: its signer must be the trusted certificate or be
 * issued by it. The maker's root certificate can't be had: the trusted certificate is a setting,
 * the system property upk.trusted.cert (the path of an X.509 file, PEM or DER); unset, there is
 * none and every upk is refused.
 */
object UpkCertificateUtils {
    private const val TAG = "UpkVerifyUtils"

    @JvmStatic
    fun getTrustedCertificate(): X509Certificate? {
        val path = System.getProperty("upk.trusted.cert")?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            File(path).inputStream().use {
                CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
            }
        } catch (e: Exception) {
            LogUtils2.error(TAG, "getTrustedCertificate: ${e.message}")
            null
        }
    }

    /** True when the first signer is the trusted certificate or signed by its key. */
    @JvmStatic
    fun verifyCertificateChain(trusted: X509Certificate, certificates: List<X509Certificate>, url: String): Boolean {
        val signer = certificates.firstOrNull() ?: return false
        if (signer == trusted) {
            return true
        }
        return try {
            signer.verify(trusted.publicKey)
            true
        } catch (e: GeneralSecurityException) {
            LogUtils2.debug(TAG, "verifyCertificateChain $url: ${e.message}")
            false
        }
    }
}
