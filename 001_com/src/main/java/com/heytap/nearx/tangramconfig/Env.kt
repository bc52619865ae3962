// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig

/** The config server environment; the test one logs verbosely and uses the test server. */
enum class Env {
    RELEASE, TEST, DEV;

    fun isDebug(): Boolean = this != RELEASE

    /** The test server's check-update URL, a setting: the system property tangramconfig.test.url. */
    fun testUpdateUrl(): String = System.getProperty("tangramconfig.test.url", "")
}
