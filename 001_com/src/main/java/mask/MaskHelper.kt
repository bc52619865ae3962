package mask

import android.content.Context

/**
 * The app's entry to the desensitization SDK (com.oplus.omes.ssdk.desen): init keeps the application
 * context that the SDK's DesensitizerBuilder.build is given. That builder is not in the build yet (it
 * waits on the SDK's config loaders and the white-box crypto SDK), so nothing is built here yet.
 */
object MaskHelper {
    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
