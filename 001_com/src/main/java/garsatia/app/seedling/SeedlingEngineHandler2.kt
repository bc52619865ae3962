package garsatia.app.seedling

import android.os.Handler
import android.os.Looper

/**
 * Lazily creates a main thread handler for the engine.
 */
internal object SeedlingEngineHandler2 : () -> Handler {
    override fun invoke(): Handler {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread creates
        // it.
        return Handler(Looper.getMainLooper())
    }
}
