package decision

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.bean.DecisionSrcEnum

/**
 * An intent with the service kept for it, before it becomes a stored result; a result carried over
 * from the last decision keeps that stored result.
 */
data class PreDecisionResult<T>(
    @JvmField val intent: T,
    @JvmField val serviceInfo: ServiceInfo2,
    @JvmField val src: DecisionSrcEnum? = null,
    @JvmField val decisionResultCache: ResultEntity? = null,
)
