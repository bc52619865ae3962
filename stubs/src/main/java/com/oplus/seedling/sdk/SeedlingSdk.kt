// Stand-in for the host's seedling card SDK entry point (SeedlingSdk), which can't be had: only the members the app calls.
package com.oplus.seedling.sdk

object SeedlingSdk {
    /** Package name of the entrance (host) the SDK serves; empty until a host sets it. */
    @JvmStatic
    var entrancePkgName: String = ""
}
