/*
 * Reacts to the lifecycle events of one owner for a single registry key. On start it stores a
 * pairing of contract and callback under the key and hands any result already held for that key to
 * the callback. On stop it drops that pairing, and on destroy it unregisters the key. Held results
 * are removed before the callback runs, so each is delivered once.
 */
package activityresult

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import bundle.BundleParcelables
import contract.ActivityResultContract

class ActivityResultObserver<I, O>(
    val registry: ActivityResultRegistry,
    val key: String,
    val callback: ActivityResultCallback<O>,
    val contract: ActivityResultContract<I, O>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when {
            Lifecycle.Event.ON_START == event -> {
                registry.e[key] = ActivityResultRegistry.a_3(contract, callback)
                // A value kept in f under this key is cast to O without a check and removed before
                // delivery, so a later start does not deliver it again.
                if (registry.f.containsKey(key)) {
                    @Suppress("UNCHECKED_CAST")
                    val result = registry.f[key] as O
                    registry.f.remove(key)
                    callback.onActivityResult(result)
                }

                val pending = registry.g
                // A saved ActivityResult read from g still needs parsing through
                // contract.parseResult with its result code and data, unlike the already typed
                // value from f.
                val recreationAttempt = BundleParcelables.getParcelable(pending, key) as ActivityResult?
                if (recreationAttempt != null) {
                    pending.remove(key)
                    callback.onActivityResult(
                        contract.parseResult(recreationAttempt.resultCode, recreationAttempt.data)
                    )
                }
            }

            (Lifecycle.Event.ON_STOP == event) -> {
                // Only the pairing set on start is removed here; the key stays registered until
                // ON_DESTROY.
                registry.e.remove(key)
            }

            (Lifecycle.Event.ON_DESTROY == event) -> {
                registry.unregister(key)
            }
        }
    }

}
