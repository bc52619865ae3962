package config

import com.garsatia.server.connect.BuildConfig
import com.oplus.stdid.sdk.StdIdSdk

/** The service-governance server settings and the device's open id that its requests send. */
object ServiceConfig {
    /** A test build talks to the test server. */
    val isTest: Boolean = BuildConfig.FLAVOR == "test"

    val isDebug: Boolean = BuildConfig.DEBUG

    /** The device's open anonymous id (the id service's OUID), or empty where it has none. */
    val oaid: String
        get() = (if (StdIdSdk.isSupported()) StdIdSdk.queryId(8, "OUID") else null) ?: ""
}
