package app.advice

import android.provider.Settings
import app.prefs.SharedPrefs
import context.AppContextHolder

/**
 * Whether the device booted again since the system decision results were last cleaned: the
 * device's boot count against the one kept when the flag was last reset.
 */
object BootStateHelper {
    private const val KEY_BOOT_COUNT = "boot_count"

    private fun bootCount(): Int =
        Settings.Global.getInt(AppContextHolder.getContext().contentResolver, Settings.Global.BOOT_COUNT, 0)

    @JvmStatic
    fun isReboot(): Boolean = SharedPrefs.getString(KEY_BOOT_COUNT) != bootCount().toString()

    @JvmStatic
    fun resetRebootFlag() {
        SharedPrefs.putString(KEY_BOOT_COUNT, bootCount().toString())
    }
}
