package app.intentext

import android.util.ArrayMap
import com.oplus.seedling.sdk.seedling.SeedlingIntent

/** What the plug-in reads of a host's [SeedlingIntent] beyond its fields. */
object SeedlingIntentExt {
    /** The host starts the card for a service that is abnormal: it shows its abnormal state. */
    fun isAbnormalStatus(intent: SeedlingIntent): Boolean = intent.isAbnormal

    /** The extras that the host handed in, without their empty values; null when it handed none. */
    fun getExtraData(intent: SeedlingIntent): ArrayMap<String, Any>? = intent.extraData?.let { extras ->
        ArrayMap<String, Any>().apply { extras.forEach { (key, value) -> if (value != null) put(key, value) } }
    }
}
