package mapping

/** One row of an action file, in the service mapping file's line format: action, service id, domain. */
data class ActionEntry(val action: String?, val serviceId: String?, val domain: String?)
