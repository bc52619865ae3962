package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import seedling.ViewModelStoreFactory

/**
 * The lifecycle of a seedling card as its host drives it (created, shown, hidden, destroyed), and
 * the store of the card's view models, which goes with the card.
 */
abstract class SeedlingLifecycleOwner : LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    override val viewModelStore: ViewModelStore
        get() = ViewModelStoreFactory.obtainViewModelStore(this)

    open fun handleCreate() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    open fun handleShow() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    open fun handleHide() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /** The host shows the card in another size; the card's data follows it. */
    open fun handleSizeChange(oldSize: Int, newSize: Int) {
    }

    open fun handleDestroy() {
        dispatchDestroy()
    }

    /** Ends the card's lifecycle and drops its view models. */
    fun dispatchDestroy() {
        if (registry.currentState == Lifecycle.State.DESTROYED) return
        if (registry.currentState != Lifecycle.State.INITIALIZED) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
        viewModelStore.clear()
        ViewModelStoreFactory.destroyModelStore(this)
    }
}
