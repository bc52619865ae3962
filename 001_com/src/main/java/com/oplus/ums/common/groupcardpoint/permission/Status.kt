package com.oplus.ums.common.groupcardpoint.permission

/**
 * The group card point states; each name is the key its strategy saves the state under.
 */
enum class Status {
    GROUP_CARD_USED_STATUS,
    BREENO_ADVICE_PRIVACY_STATUS,
    BREENO_ADVICE_PERMISSION_GUIDE_STATUS,
    BREENO_ADVICE_SWICH_STATUS,
    ASSISTANT_GUIDER_CONFIG_STATUS,
    METIS_ENHANCE_STATUS,
    DEEPTHINKER_ENHANCE_STATUS,
    GROUP_CARD_COMPONENT_POS,
    SCENESERVICE_ENHANCE_STATUS
}
