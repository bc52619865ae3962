package garsatia.decision

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Creates the per-entrance map of outer common scene list observers.
 **/
internal object SceneDecisionAdapterEntranceToOuterCommonObserversClosure2 :
    () -> ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> {
    /**
     * Each call returns a new empty map keyed by entrance type, so every adapter gets its own
     * observer sets.
     */
    override fun invoke(): ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> = ConcurrentHashMap()
}
