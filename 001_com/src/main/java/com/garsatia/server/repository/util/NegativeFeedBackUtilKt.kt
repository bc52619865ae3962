/*
 * Stores negative feedback entities and returns the ones for a reason type and service id that
 * have not expired. Both functions call CloudEntityManager.instance.init() before using its dao.
 */
package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity
import cloud.CloudEntityManager

fun saveFeedBack(entity: NegativeFeedBackEntity) {
    CloudEntityManager.instance.init()
    CloudEntityManager.dao().insertFeedBack(entity)
}

fun getUnexpiredFeedBacks(type: Int, serviceId: String): ArrayList<NegativeFeedBackEntity> {
    CloudEntityManager.instance.init()
    val result = ArrayList<NegativeFeedBackEntity>()
    val feedBacks = CloudEntityManager.dao().getByReasonAndServiceId(type, serviceId)
    for (feedBack in feedBacks) {
        // An entry whose expiredTime equals the current time counts as expired.
        if (feedBack.expiredTime <= System.currentTimeMillis()) {
            // feed back too old
            continue
        }
        result.add(feedBack)
    }
    return result
}
