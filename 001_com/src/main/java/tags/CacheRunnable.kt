package tags

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheManagerImpl
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CardCacheKey

// Kind 0 (a state holder's update, on a BriefResult form and a StateUpdateTask that exist nowhere) is not built:
// only CacheManagerImpl.clearCache makes this.
class CacheRunnable(val method: Int, val target: Any?, val arg1: Any?) : Runnable {

    override fun run() {
        when (method) {
            else -> {
                val cKey = arg1 as CardCacheKey
                (target as CacheManagerImpl).apply {
                    // Removes this card from the package index; a package with no entry is a
                    // no-op.
                    packageCardIndex[cKey.pkg]?.remove(cKey.cardIdentify)
                }
            }
        }
    }
}
