package dataupdate

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/** Hands the decision results of one feature's services (those of the sub-domain [tag]) to its listener. */
class UpdateCallback(val tag: String, private val listener: FeatureUpdateListener) {
    fun doUpdate(resultList: List<ResultEntity>) {
        val featureResults = resultList.filter { it.subDomain == tag }
        if (featureResults.isNotEmpty()) listener.onUpdate(tag, featureResults)
    }
}
