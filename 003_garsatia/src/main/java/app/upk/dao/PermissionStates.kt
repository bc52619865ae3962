package app.upk.dao

/** The permission and switch states of the group card, as its daily statistics report them. */
data class PermissionStates(
    val firstBoot: Boolean,
    val privacyPermissions: Boolean,
    val ums: Boolean,
    val metis: Boolean,
    val breeno: Boolean,
    val deepThinker: Boolean,
    val breenoPrivacyPermissions: Boolean,
)
