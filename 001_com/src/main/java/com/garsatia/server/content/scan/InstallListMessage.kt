/*
 * Carries a package's current and previous update time, version code and version name for one
 * install-list comparison, and formats them into a single text only when invoke runs.
 */
package com.garsatia.server.content.scan

class InstallListMessage(
    val packageName: String,
    val updateTime: Long,
    val lastUpdateTime: Long,
    val versionCode: Long,
    val lastVersionCode: Long,
    val versionName: String,
    val lastVersionName: String
) : Function0<Any> {
    override fun invoke(): Any {
        val msg = "genInstallList pkgName = $packageName, updateTime = $updateTime," +
                " lastUpdateTime = $lastUpdateTime, versionCode = $versionCode," +
                " lastVersionCode = $lastVersionCode, versionName = $versionName," +
                " lastVersionName = $lastVersionName"
        return msg
    }

}
