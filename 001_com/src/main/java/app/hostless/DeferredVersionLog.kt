package app.hostless

/**
 * Deferred log text of the version that a config update carries.
 */
class DeferredVersionLog(private val newVersion: Long) : () -> Any {
    override fun invoke(): Any = "updateConfig, newVersion = $newVersion"
}
