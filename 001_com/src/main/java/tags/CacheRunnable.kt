package tags

import com.google.common.base.Function
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheManagerImpl
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CardCacheKey
import dispatch.StateUpdateTask

class CacheRunnable(val method: Int, val target: Any?, val arg1: Any?) : Runnable {

    override fun run() {
        when (method) {
            0 -> (target as BriefResult).let { brf ->
                brf.current = (arg1 as Function<Any?, Any?>).apply(brf.current)
                val runnable = StateUpdateTask(1, brf, brf.current)
                brf.sceneListener.run {
                    if (getLooper().thread.isAlive) post(runnable)
                }
            }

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
