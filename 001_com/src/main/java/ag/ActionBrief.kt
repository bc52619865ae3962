package ag

/**
 * One intent's action and the services found for it, handed to the synthetic decision; the input
 * source type picks the SDL that scores them.
 */
data class ActionBrief(
    var intentId: Long? = null,
    var action: String = "",
    var domain: String? = null,
    var subdomain: String? = null,
    var policyName: String? = null,
    var serviceList: List<String> = emptyList(),
    var inputSourceType: String = "",
)
