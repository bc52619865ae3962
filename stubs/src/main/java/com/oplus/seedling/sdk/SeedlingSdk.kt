// Stand-in for the host's seedling card SDK entry point (SeedlingSdk), which can't be had: only the members the app calls.
package com.oplus.seedling.sdk

object SeedlingSdk {
    /** Package name of the entrance (host) the SDK serves; empty until a host sets it. */
    @JvmStatic
    var entrancePkgName: String = ""

    /** Set by the host while the cards that are still loading should stop loading. */
    @JvmStatic
    @Volatile
    var interruptCreatingCard: Boolean = false

    @JvmStatic
    fun shouldInterruptCreatingCard(): Boolean = interruptCreatingCard
}
