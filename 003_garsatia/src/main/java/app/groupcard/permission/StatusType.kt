package app.groupcard.permission

/**
 * The permission and switch states that decide what the group card may show; each is watched by
 * one status checker and saved under its name.
 */
enum class StatusType {
    BREENO_ADVICE_PRIVACY_STATUS,
    BREENO_ADVICE_PERMISSION_GUIDE_STATUS,
    BREENO_ADVICE_SWITCH_STATUS,
    ASSISTANT_GUIDER_CONFIG_STATUS,
    METIS_ENHANCE_STATUS,
    SCENE_SERVICE_ENHANCE_STATUS,
    DEEPTHINKER_ENHANCE_STATUS,
    UMS_ENHANCE_STATUS,
}
