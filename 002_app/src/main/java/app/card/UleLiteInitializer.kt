package app.card

import android.content.Context
import com.oplus.seedling.common.log.SDPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts the lite card engine for the plug-in: its product variant's template factory is loaded
 * once, off the main thread, and the result is answered on the main thread.
 */
object UleLiteInitializer {
    private const val TAG = "UleLiteInitializer"

    @JvmStatic
    fun initialize(context: Context, callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val isInitSuccess = runCatching { VariantFactoryLoader.getInstance() }
                .onFailure { SDPLog.e(TAG, "initialize error: ${it.message}") }
                .isSuccess
            withContext(Dispatchers.Main) { callback(isInitSuccess) }
        }
    }
}
