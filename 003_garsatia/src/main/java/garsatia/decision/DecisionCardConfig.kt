package garsatia.decision

/** The card config that the decision chose for one size of a service. */
data class DecisionCardConfig(
    val type: Int = 0,
    val name: String? = null,
    val desc: String? = null,
    val size: Int = 0,
    val packageName: String? = null,
    val componentName: String? = null,
    val category: Int = 0,
    val serviceId: String? = null,
    val instantCardUrl: String? = null,
    val supportActiveUpdate: Boolean = false,
    val minActiveUpdateInterval: Int = -1,
    val updatePriority: Int = 1,
    val isSeedingCard: Boolean = false,
    val protocol: Int = 1,
    val supportSuperChannel: Boolean = false,
) {
    /** A config names the card it stands for. */
    val isValid: Boolean
        get() = type != 0 && !packageName.isNullOrEmpty() && !componentName.isNullOrEmpty()
}
