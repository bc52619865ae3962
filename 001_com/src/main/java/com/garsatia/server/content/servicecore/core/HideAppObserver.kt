/*
 * Forwards each change notification about hidden apps to the decision provider so that decision
 * results are refreshed.
 */
package com.garsatia.server.content.servicecore.core

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.observer.ChangeListener
import com.garsatia.server.decision.result.DecisionProvider

class HideAppObserver : ChangeListener {
    override fun onChanged() {
        LogUtils2.info("AccessControlObserver", "hide app notify...")
        DecisionProvider.notifyDecisionResultChangeFromOther()
    }
}
