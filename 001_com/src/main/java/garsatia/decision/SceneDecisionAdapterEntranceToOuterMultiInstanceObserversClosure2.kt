package garsatia.decision

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Creates the per-entrance map of outer multi instance scene list observers.
 **/
internal object SceneDecisionAdapterEntranceToOuterMultiInstanceObserversClosure2 :
    () -> ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> {
    /**
     * Each call returns a new empty map keyed by entrance type; sets are copy-on-write so
     * iteration tolerates concurrent registration.
     */
    override fun invoke(): ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> = ConcurrentHashMap()
}
