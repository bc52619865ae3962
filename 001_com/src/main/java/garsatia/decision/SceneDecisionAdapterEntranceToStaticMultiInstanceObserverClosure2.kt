package garsatia.decision

import java.util.concurrent.ConcurrentHashMap
import observer.ListChangeObserver

/**
 * Creates the per-entrance map of static multi instance list observers.
 **/
internal object SceneDecisionAdapterEntranceToStaticMultiInstanceObserverClosure2 :
    () -> ConcurrentHashMap<Int, ListChangeObserver> {
    /**
     * Each call returns a new empty map holding at most one static observer per entrance type.
     */
    override fun invoke(): ConcurrentHashMap<Int, ListChangeObserver> = ConcurrentHashMap()
}
