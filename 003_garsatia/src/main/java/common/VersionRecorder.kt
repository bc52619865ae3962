package common

import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * The SDK versions that the host and the plug-in exchanged when the host loaded the plug-in; the
 * host's version code decides which of the host's calls the plug-in may use.
 */
object VersionRecorder {
    @Volatile
    var entranceVersionName: String? = null
        private set

    @Volatile
    var entranceVersionCode: Int = 0
        private set

    @Volatile
    var pluginVersionName: String? = null
        private set

    @Volatile
    var pluginVersionCode: String? = null
        private set

    fun record(entranceName: String?, entranceCode: Int, pluginName: String?, pluginCode: String?) {
        entranceVersionName = entranceName
        entranceVersionCode = entranceCode
        pluginVersionName = pluginName
        pluginVersionCode = pluginCode
        GCPLog.i("VersionRecorder", "record entrance=$entranceName($entranceCode), plugin=$pluginName($pluginCode)")
    }
}
