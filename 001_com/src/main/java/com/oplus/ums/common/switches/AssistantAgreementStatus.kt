package com.oplus.ums.common.switches

/**
 * The assistant agreement switch read from the assistant screen's guider config.
 */
enum class AssistantAgreementStatus {
    STATUS_ON,
    STATUS_OFF,
    STATUS_EXCEPTION
}
