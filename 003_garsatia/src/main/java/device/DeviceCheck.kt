package device

import android.os.Build
import android.os.Process
import com.oplus.content.OplusFeatureConfigManager

/** Checks of the device and its system build that decide which group-card paths apply. */
object DeviceCheck {

    private fun hasFeature(name: String): Boolean =
        runCatching { OplusFeatureConfigManager.getInstance().hasFeature(name) }.getOrDefault(false)

    /** The suggestion ("advice") feature runs combined into another system app on this device. */
    fun isCombineDevice(): Boolean = hasFeature("oplus.software.advice_combine")

    /** Builds that can combine the advice feature (Android 13 on). */
    fun isAdviceCombineSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** The card service is restricted for users other than the device owner. */
    fun isUmsRestricted(): Boolean = Process.myUserHandle().hashCode() != 0

    fun isSellModeSupported(): Boolean = hasFeature("oplus.software.pms_sellmode")

    /** Devices that show the special two-service scene while permissions are missing. */
    fun isSupported(): Boolean = !hasFeature("oplus.software.pms_sellmode")

    fun isAboveOS14(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    fun isAboveOS15(): Boolean = Build.VERSION.SDK_INT >= 35

    /** Tracing of the plug-in is on for builds other than user builds. */
    fun isEnabled(): Boolean = Build.TYPE != "user"
}
