/*
 * Turns a batch of result entities into card update requests for the running service. Each result
 * is matched to a seedling card from SeedlingTool's current card map, and results without a match
 * are skipped. Each match becomes an UpdateResultEntity carrying the cleared card id, the card's
 * page id and an update policy, which is queued through runWhenBound.
 */
package com.oplus.ums.dynamic.manager.impl

import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.dynamic.utils.SeedlingCardIdUtil
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

import cardaction.CardAction

internal class StaticSdkCallbackImpl : CardAction {

    override fun updateDataByIntent(result: ArrayList<ResultEntity>) {
        LogUtils2.info(TAG, "updateDataByIntent: result.size=" + result.size + ",result=" + result + ",extra=null")
        // Sorting by serviceId, then timestamp, keeps each service's entries adjacent and in
        // ascending timestamp order, which the next-entry check below relies on; the input list
        // itself stays unsorted.
        val resultEntityList = result.sortedWith(compareBy<ResultEntity>({ it.serviceId }, { it.timestamp }))
        LogUtils2.infoIfEnabled(TAG, "updateDataByIntent: resultEntityList.size=" + resultEntityList.size + ", resultEntityList=" + resultEntityList)
        val seedlingCardMap = SeedlingTool.getSeedlingCardMap()
        LogUtils2.info(TAG, "updateDataByIntent: seedlingCardMap=" + seedlingCardMap)
        resultEntityList.forEachIndexed { index, resultEntity ->
            val serviceId = resultEntity.serviceId
            val serviceInstanceId = resultEntity.serviceInstanceId
            // Prefer a card of the same instance, otherwise fall back to cards without an instance id
            var targetServiceCardList = seedlingCardMap[serviceId]?.filter { it.serviceInstanceId == serviceInstanceId }
            if (targetServiceCardList.isNullOrEmpty()) {
                targetServiceCardList = seedlingCardMap[serviceId]?.filter { it.serviceInstanceId == "" }
                LogUtils2.info(
                    CARD_UTIL_TAG,
                    "findTargetCard:serviceId = $serviceId, no same instanceId $serviceInstanceId card,select card instanceId is empty"
                )
            }
            LogUtils2.info(CARD_UTIL_TAG, "targetServiceCardList: $targetServiceCardList")
            // Only the first matching card is used, so any further cards in the list get nothing
            // from this result.
            val targetCard = if (!targetServiceCardList.isNullOrEmpty()) {
                targetServiceCardList.first().also { LogUtils2.info(CARD_UTIL_TAG, "findTargetCard: $it") }
            } else {
                LogUtils2.info(CARD_UTIL_TAG, "findTargetCard: serviceId = $serviceId, no same serviceId = $serviceId card")
                null
            }
            if (targetCard == null) {
                LogUtils2.warn(TAG, "updateDataByIntent: resultEntity = $resultEntity, find targetCard is isNull!")
                return@forEachIndexed
            }
            // This is true only when the next sorted entry has the same serviceId; the last entry
            // has no next entry and gets false.
            val isSameServiceIdWithNext = if (index < resultEntityList.size - 1) {
                val nextEntity = resultEntityList[index + 1]
                resultEntity.serviceId == nextEntity.serviceId
            } else {
                false
            }
            val nonMultiInstanceCard = seedlingCardMap[resultEntity.serviceId]?.filter { it.serviceInstanceId.isEmpty() }
            // Policy 2 is chosen when the service has no card with an empty instance id, or when
            // another entry of the same service follows; otherwise the policy is 1. For results
            // A(t1), A(t2), B where both services have such cards, A(t1) gets 2, and A(t2) and B
            // get 1.
            val nextPolicy = if (nonMultiInstanceCard.isNullOrEmpty()) {
                LogUtils2.warn(TAG, "determineUpdatePolicy: non multiInstance serviceCardList is isNull!")
                2
            } else if (isSameServiceIdWithNext) {
                2
            } else {
                1
            }
            // The version falls back to 0 when the result has none.
            val updateEntity = UpdateResultEntity(
                resultEntity.serviceId,
                SeedlingCardIdUtil.getClearedCardId(targetCard),
                resultEntity.seedlingCardOptions,
                resultEntity.param,
                targetCard.pageId,
                resultEntity.version ?: 0L,
                resultEntity.serviceInstanceId,
                0L,
                0L,
                nextPolicy
            )
            LogUtils2.info(TAG, "UpdateResultEntity: $updateEntity")
            // The running service is read inside the block, so the update goes to whichever
            // service is set when the block runs.
            RunningServiceHelper.getInstance().runWhenBound {
                RunningServiceHelper.getInstance().runningService?.asyncAllCardUpdateData(updateEntity)
            }
        }
    }

    private companion object {
        const val TAG = "StaticSdkCallbackImpl"
        const val CARD_UTIL_TAG = "CardUtil"
    }
}
