package app.install

/**
 * hash, installPath, userDataPath, installStatus and lastUpdateTime have no defaults, so every
 * construction must pass them.
 */
data class InstallInfo(
    val hash: String,
    var url: String? = null,
    var serviceId: String? = null,
    var name: String? = null,
    var icons: String? = null,
    var version: String? = null,
    var versionCode: Long? = null,
    var runType: String? = null,
    var permissions: String? = null,
    var supportEntry: Int? = null,
    val installPath: String?,
    val userDataPath: String?,
    var installStatus: Int,
    val lastUpdateTime: Long?,
    var lastUsedTime: Long? = null
)
