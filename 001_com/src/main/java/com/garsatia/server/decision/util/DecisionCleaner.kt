/*
 * Deletes stored system decision results whose service id no longer has service info, and forwards
 * reset events to DecisionProvider. Both data sources are created lazily on first use.
 */
package com.garsatia.server.decision.util

import cloud.CloudEntityManager
import com.oplus.ums.card.common.variable.CardVariableInitializer
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.repository.support.ServiceIdResolver
import com.garsatia.server.repository.util.ResultCallback

class DecisionCleaner : ResultCallback {
    /**
     * CloudEntityManager.init runs before the DAO is fetched, once, on first access.
     */
    private val serviceDaoLazy by lazy { CloudEntityManager.init(); CloudEntityManager.systemResultDao() }
    private val supportLazy by lazy(CardVariableInitializer(11))

    /**
     * Returns true only when the id is absent from service info and the delete removed at least
     * one row. A null id or a still-known id gives false.
     */
    override fun onCheck(id: String?): Boolean {
        var deleted = false
        if (id != null) {
            if ((supportLazy as ServiceIdResolver).serviceInfoDao.findServiceById(id) == null) {
                LogUtils2.info("ServiceDecision, [DecisionClean]", "delete system service id: $id")
                if (serviceDaoLazy.deleteSystemResultsByIds(listOf(id)) > 0) {
                    deleted = true
                }
            }
        } else {
            LogUtils2.info("ServiceDecision, [DecisionClean]", "The serviceId is null")
        }
        return deleted
    }

    override fun onReset() {
        DecisionProvider.Companion.notifyDecisionResultChangeFromOther()
    }
}
