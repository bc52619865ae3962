package repository

import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.dao.SafeDecisionResultDao

/**
 * The service govern database's stores: the decision results (decision_result).
 */
object ServiceGovernStore {
    @JvmStatic
    fun getInstance(): ServiceGovernStore = this

    @JvmStatic
    fun getServiceGovernDao(): SafeDecisionResultDao = CloudEntityManager.resultDao()
}
