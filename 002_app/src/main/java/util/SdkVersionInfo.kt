package util

/**
 * The versions the card SDK runs with: the entrance SDK that loaded it (name and code), and this
 * plug-in's own version and commit.
 */
object SdkVersionInfo {
    @Volatile
    var entranceVersionName: String? = null
        private set

    @Volatile
    var entranceVersionCode: Int = 0
        private set

    @Volatile
    var pluginVersion: String = ""
        private set

    @Volatile
    var pluginCommit: String = ""
        private set

    fun record(versionName: String?, versionCode: Int, pluginVersion: String, pluginCommit: String) {
        entranceVersionName = versionName
        entranceVersionCode = versionCode
        this.pluginVersion = pluginVersion
        this.pluginCommit = pluginCommit
    }

    /** The entrance SDK's version code; 0 until it is recorded. */
    fun version(): Int = entranceVersionCode
}
