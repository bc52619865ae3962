package callback

import java.util.concurrent.CopyOnWriteArraySet
import lockscreen.capsule.view.CapsuleDisplayModel

/**
 * The receivers of a lock-screen capsule's display models: the capsule's controller adds itself,
 * and the capsule's model hands each display model it builds to every receiver.
 */
class CapsuleCallbackSet {
    private val callbacks = CopyOnWriteArraySet<(CapsuleDisplayModel) -> Unit>()

    fun add(callback: (CapsuleDisplayModel) -> Unit) {
        callbacks.add(callback)
    }

    fun dispatch(displayModel: CapsuleDisplayModel) {
        callbacks.forEach { it(displayModel) }
    }
}
