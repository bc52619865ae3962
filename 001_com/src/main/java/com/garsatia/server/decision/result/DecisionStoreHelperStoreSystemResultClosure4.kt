/*
 * Takes the list held in the second element of storeResult. It replaces each item's intentSrc and
 * businessData with values from UserDataManager under a per-field, per-entity key and sets
 * encryptMark to 1. It then inserts a copy of the list through the injected SafeSystemResultDao
 * and logs the returned value.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSystemResultDao
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.repository.util.UserDataManager
import kotlinx.coroutines.CoroutineScope

/**
 * Rewrites the user data fields in place, marks them as encrypted and inserts the system results;
 * logs the insert result.
 */
internal class DecisionStoreHelperStoreSystemResultClosure4(
    private val storeResult: Pair<Boolean, List<SystemResultEntity>>,
    private val systemResultDao: SafeSystemResultDao
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This closure reads only storeResult.second; the Boolean in storeResult.first never
        // changes what it does.
        for (datum in storeResult.second) {
            datum.intentSrc = UserDataManager.getDecryptedCachedValue(
                1, UserDataManager.createSystemResultKey("intentSrc", datum)
            )
            datum.businessData = UserDataManager.getDecryptedCachedValue(
                1,
                UserDataManager.createSystemResultKey("businessData", datum)
            )
            datum.encryptMark = 1
        }
        // The insert gets a new ArrayList built from the already rewritten entities, so the stored
        // rows hold the replaced field values.
        ShelfUtil.logWithValue(
            "storeSystemResult: insertAll = ",
            systemResultDao.insertSystemResults(ArrayList(storeResult.second)),
            "DecisionStoreHelper"
        )
    }
}
