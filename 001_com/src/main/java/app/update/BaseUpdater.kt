package app.update

/**
 * A cloud-config updater that TangramConfigManager registers; [getFileName] names the config file
 * it follows.
 */
interface BaseUpdater {
    fun getFileName(): String
}
