package com.oplus.garsatia.ums.cardservice.valueobject.policy

/** The card configs that the UMS brief process (":teltavel", client "seedling_client_ums_ai_flow") observes. */
class TeltaVelProcessConfigurationPolicy : CardConfigurationPolicy() {
    override fun getPolicyName(): String = "TeltaVelProcessConfigurationPolicy"
}
