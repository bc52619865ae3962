package app.groupcard.broadcast

import android.content.Context
import android.provider.Settings

object BootWizardUtils {
    /** The setup wizard is done once the device is provisioned and the user finished the setup. */
    fun isBootWizardDone(context: Context): Boolean {
        val resolver = context.contentResolver
        return Settings.Global.getInt(resolver, "device_provisioned", 0) == 1 &&
            Settings.Secure.getInt(resolver, "user_setup_complete", 0) == 1
    }
}
