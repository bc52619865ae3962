/*
 * Forwards each notify callback from BottomCardManager to a ServiceDecisionManager. It logs the
 * notify count and the manager's last stored intent data, then calls handleMetisNotify.
 */
package com.garsatia.server.servicedecision.decisionmanager;

import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager;

public final class MetisNotifyListenerImpl implements BottomCardManager.NotifyCallback {
    public final ServiceDecisionManager manager;

    public MetisNotifyListenerImpl(ServiceDecisionManager serviceDecisionManager) {
        this.manager = serviceDecisionManager;
    }

    @Override // com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager.NotifyCallback
    public final void onNotify(int times) {
        ServiceDecisionManager serviceDecisionManager = this.manager;
        // Logged before handling, so the entry shows the intent data as it was before the handler
        // could change it.
        LogUtils2.logMessage("ServiceDecisionManager", "get notify metis listener times:" + times + " , lastMetisIntentData:" + serviceDecisionManager.lastMetisIntentData);
        serviceDecisionManager.handleMetisNotify();
    }
}
