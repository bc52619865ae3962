package apkcache

import app.repository.dao.ServiceInfoRepository

/**
 * The persistent cache of the capabilities that APKServerProvider answers (table of
 * ApkServiceCacheEntity): [loader] opens it on first use, [cacheAccessor] then holds it.
 */
object ApkCacheHolder {

    @Volatile
    @JvmStatic
    var cacheAccessor: CacheAccessor? = null
        private set

    @JvmField
    val loader = Loader()

    class Loader {
        fun load() {
            if (cacheAccessor == null) synchronized(this) {
                if (cacheAccessor == null) cacheAccessor = CacheAccessor(ServiceInfoRepository())
            }
        }
    }

    class CacheAccessor(val repository: ServiceInfoRepository)
}
