package signtool

import com.android.apksig.ApkVerifier
import java.io.File
import java.security.cert.X509Certificate

/** Reads the certificates of the signers of an APK-format package (upk). */
object SignerCertificateReader {
    /**
     * The first certificate of each signer that the package's signature names; empty when the
     * signature does not verify. Throws ApkFormatException, IOException or NoSuchAlgorithmException
     * as apksig does.
     */
    @JvmStatic
    fun readSignerCertificates(file: File): List<X509Certificate> =
        ApkVerifier.Builder(file).build().verify().signerCertificates
}
