package mask

import android.content.Context
import app.log.AppLogger
import com.oplus.omes.ssdk.desen.core.DesensitizerBuilder

/** The app's entry to the bundled desensitization SDK: init builds its desensitizers once. */
object MaskHelper {
    fun init(context: Context) {
        // A failed build (its config cannot be read) is logged and start-up carries on.
        runCatching { DesensitizerBuilder.build(context.applicationContext) }
            .onFailure { AppLogger.e("MaskHelper", "init error: ${it.message}") }
    }
}
