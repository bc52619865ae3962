package decision

import android.os.Bundle
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/** The local service decision: turns the intents' decision list into stored results, and hears of host exceptions. */
interface DecisionManager {
    fun decideSeedlingService(decisionResult: String?): List<ResultEntity>

    fun dispatchException(bundle: Bundle)
}
