package api

/**
 * Discovers the services that serve actions: for each action with its sub-domain (the lists run in
 * step), the serviceID, action and provider as a JSON array; null while discovery is off or the
 * lists don't match. Written from its implementor.
 */
interface IServiceDiscover {
    fun querySeedlingService(actionList: ArrayList<String>, domainList: ArrayList<String>): String?
}
