package cache

/** The key of a service's upk info in the upk cache: the version and the service. */
data class UpkCacheKey(val versionCode: Long?, val serviceId: String)
