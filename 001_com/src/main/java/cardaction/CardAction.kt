package cardaction

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * Callback of the static SDK that receives the decision results to update cards with; UmsApplication
 * binds it in its dynamic Koin module and registers it with the service decision manager at start-up.
 */
interface CardAction {
    fun updateDataByIntent(result: ArrayList<ResultEntity>)
}
