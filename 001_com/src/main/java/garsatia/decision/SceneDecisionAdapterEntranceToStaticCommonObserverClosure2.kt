package garsatia.decision

import java.util.concurrent.ConcurrentHashMap
import observer.ListChangeObserver

/**
 * Creates the per-entrance map of static common list observers.
 **/
internal object SceneDecisionAdapterEntranceToStaticCommonObserverClosure2 :
    () -> ConcurrentHashMap<Int, ListChangeObserver> {
    /**
     * Each call returns a new empty map holding at most one static observer per entrance type.
     */
    override fun invoke(): ConcurrentHashMap<Int, ListChangeObserver> = ConcurrentHashMap()
}
