/*
 * Produces a log message on demand from a nullable list, with kind choosing both the text and the
 * element type the code expects.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils

class ListResultSupplier(val items: List<*>?, val kind: Int) : Function0<Any> {
    override fun invoke(): Any {

                    // Every kind except 2 asserts the list with !!, so a null list throws when the
                    // message is built.
                    when (kind) {

                        0 -> {
                            // Kind 0 requires RawCardConfigPO elements and logs the count and each
                            // type, e.g. two configs give "(2): [type1, type2]".
                            val cloudConfigs = items!!
                            val size = cloudConfigs.size
                            val list = ArrayList<Any?>(cloudConfigs.size)
                            for (config in cloudConfigs) {
                                list.add((config as RawCardConfigPO).type)
                            }
                            return "handleIncrementData cur cloud data($size): $list"
                        }

                        1 -> run {
      val localEntityList = items!!
      return "getBrandCodes localEntityList $localEntityList"
      }

                        2 -> run {
      // Kind 2 tolerates a null list and then prints "null" for the ids.
      val allRegisterRepos = items
      return "allRegisterRepos ids : ${allRegisterRepos?.map { (it as RepoInfo).serviceId }}"
      }

                        // Kind 3 casts to List<ResultEntity> and leaves formatting to
                        // DecisionUtils.resultsToString.
                        3 -> return "[isResultChanged] currentList:${DecisionUtils.resultsToString(items!! as List<ResultEntity>)}"


                        else -> run {
      val existIntents = items!!
      return "getExistedSceneIntents:existIntents: $existIntents"
      }

                        }}
}
