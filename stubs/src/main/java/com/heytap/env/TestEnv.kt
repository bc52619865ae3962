// Stand-in for the vendor's test-environment settings, which can't be had: the public key (hex X.509)
// that signs config packages of the test environment is a setting, the system property
// tangramconfig.test.signatureKey; unset, no test package verifies.
package com.heytap.env

object TestEnv {
    @JvmStatic
    fun cloudConfigSignatureKey(): String = System.getProperty("tangramconfig.test.signatureKey", "")
}
