// Stand-in for the vendor crypto SDK's key holder, which can't be had (the SDK's renamed package): the server's EC
// public key (X.509, Base64) is the system property crypto.publicKey, since the vendor's server and its key can't be
// had; unset, the crypto manager refuses to start.
package keys

object ConfigHolder {
    val publicKey: String
        get() = System.getProperty("crypto.publicKey", "")
}
