package app.seedling2

import content.exception.AbnormalCenter
import content.exception.AppKilledListener

/**
 * The app-kill watch of the shown seedlings: while [SeedlingContainerManager] holds any, the
 * abnormal centre tells it of the services whose apps were killed, and their cards show their
 * abnormal state.
 */
internal object AppKillWatcher {
    val seedlingRegistry = SeedlingRegistry()

    class SeedlingRegistry : AppKilledListener {
        fun register() = AbnormalCenter.register(this)

        fun unregister() = AbnormalCenter.unregister()

        override fun onAppKilled(serviceIds: List<String>, timestamp: Long) =
            SeedlingContainerManager.notifyServices(serviceIds, timestamp)
    }
}
