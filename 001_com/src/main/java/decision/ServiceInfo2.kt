package decision

/**
 * A service chosen for an intent before the decision result is stored: what the discovery found for
 * it, with the intent's score and repeat-drop settings.
 */
data class ServiceInfo2(
    @JvmField var serviceId: String?,
    @JvmField var action: String?,
    @JvmField var score: Float,
    @JvmField var version: Long?,
    @JvmField var name: String?,
    @JvmField var url: String?,
    @JvmField var subdomain: String?,
    @JvmField var supportSize: String?,
    @JvmField var supportEntry: Int,
    @JvmField var cardType: Int,
    @JvmField var hostPackage: String?,
    @JvmField var seedlingType: String?,
    @JvmField var useTemplate: String?,
    @JvmField var decisionPolicyId: String? = null,
    @JvmField var dropRepeatKey: String? = null,
    @JvmField var dropRepeatMode: Int = -1,
    @JvmField var remindControl: Int = 0,
    @JvmField var platformVersion: Long = -1,
    @JvmField var brandCode: String? = null,
    @JvmField var intentId: Long? = null,
    @JvmField var policyName: String? = null,
)
