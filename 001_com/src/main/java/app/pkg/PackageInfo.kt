package app.pkg

import android.content.pm.ResolveInfo

/**
 * Only path is var; equality and hashCode still include it, so mutating changes both.
 */
data class PackageInfo(
    val packageName: String,
    var path: List<String>,
    val updateTime: Long,
    val versionCode: Long = 0,
    val versionName: String = "",
    val resolvedInfo: ResolveInfo? = null
)

/** The name that the scanner, the deploy manager and the resolve tasks give this class. */
typealias PackageInfo2 = PackageInfo
