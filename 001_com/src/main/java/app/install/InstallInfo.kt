/*
 * Holds one install record keyed by a required hash, with optional descriptive fields, paths and
 * timestamps; installStatus is required and mutable. @JvmField exposes each property to Java as a
 * plain field.
 */
package app.install

data class InstallInfo(
    @JvmField val hash: String,
    @JvmField var url: String? = null,
    @JvmField var serviceId: String? = null,
    @JvmField var name: String? = null,
    @JvmField var icons: String? = null,
    @JvmField var version: String? = null,
    @JvmField var versionCode: Long? = null,
    @JvmField var runType: String? = null,
    @JvmField var permissions: String? = null,
    @JvmField var supportEntry: Int? = null,
    @JvmField val installPath: String?,
    @JvmField val userDataPath: String?,
    @JvmField var installStatus: Int,
    @JvmField val lastUpdateTime: Long?,
    @JvmField var lastUsedTime: Long? = null
)
