package appcontext

import android.content.Context
import android.view.ContextThemeWrapper

/**
 * A context for a news widget that may outlive its caller: the application's, in the caller's
 * configuration and theme; null where the caller has no application context.
 */
fun Context.createAppContext(): Context? {
    val app = applicationContext ?: return null
    return ContextThemeWrapper(app.createConfigurationContext(resources.configuration), theme)
}
