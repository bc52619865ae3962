package com.oplus.utrace.lib

/**
 * Apps that get the full utrace config; any other caller's config has tracing and logging switched
 * off. No demo app ships here; the key apps are this app and the system apps whose versions the
 * cloud config asks for.
 */
object PackageNames {
    val UTRACE_DEMO_APPS = emptySet<String>()

    val KEY_APPS = setOf(
        "com.oplus.garsatia.ums",
        "com.coloros.sceneservice",
        "com.oplus.metis",
        "com.android.launcher",
        "com.coloros.assistantscreen",
        "com.android.systemui"
    )
}
