/*
 * Lazily obtains a Handler on first access and posts runnables to it; post2 is how the lifecycle
 * listener queues its card tasks.
 */
package app.card.lifecycle

import android.os.Handler
import com.oplus.ums.card.common.variable.FeatureValueSupplier
import com.oplus.ums.card.common.variable.LazyValueSupplier
import com.oplus.ums.card.common.variable.PropertyValueSupplier

object MainThreadHelper {
    /**
     * The cast throws if the supplier yields anything other than a Handler.
     */
    val mainHandler: Lazy<Handler> = lazy { PropertyValueSupplier(4)() as Handler }

    val variableHolder = lazy(FeatureValueSupplier(3))

    val configHolder = lazy(LazyValueSupplier(4))

    @JvmStatic
    fun post2(runnable: Runnable) {
        mainHandler.value.post(runnable)
    }
}
