package serviceinfo

import com.oplus.seedling.sdk.seedling.SeedlingIntent
import garsatia.decision.ServiceInfo

/** The recommended service that a host started a card for, as the card's intent carries it. */
object ServiceInfoHelper {
    @JvmStatic
    fun getServiceInfo(intent: SeedlingIntent): ServiceInfo? = intent.originServiceInfo

    /** The intent and its service's fields for a start's log line. */
    @JvmStatic
    fun toTraceString(intent: SeedlingIntent): String = "$intent, serviceInfo:${intent.originServiceInfo}"
}
