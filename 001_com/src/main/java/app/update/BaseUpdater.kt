package app.update

import com.oplus.ums.common.logger.LogUtils2

/**
 * A cloud-config updater that TangramConfigManager registers; [getFileName] names the config file
 * it follows.
 */
interface BaseUpdater {
    fun getFileName(): String

    /** Logs under the name of the config file this updater follows. */
    fun logI(msg: String) = LogUtils2.i(getFileName(), msg)

    fun logD(msg: String) = LogUtils2.d(getFileName(), msg)

    fun logE(msg: String) = LogUtils2.e(getFileName(), msg)
}
