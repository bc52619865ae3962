package content.exception

/** Told by [AbnormalCenter] of the services whose apps were killed, with the time of the kill. */
interface AppKilledListener {
    fun onAppKilled(serviceIds: List<String>, timestamp: Long)
}
