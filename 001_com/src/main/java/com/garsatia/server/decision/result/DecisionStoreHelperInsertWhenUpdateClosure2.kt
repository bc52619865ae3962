/*
 * For each system result in the list, replaces intentSrc and businessData with values that
 * UserDataManager looks up under a key built from the field name and the entity, and sets
 * encryptMark to 1. It then inserts the list through the system result DAO from CloudEntityManager
 * and logs what the insert returned.
 */
package com.garsatia.server.decision.result

import cloud.CloudEntityManager
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import com.garsatia.server.repository.util.UserDataManager
import kotlinx.coroutines.CoroutineScope

/**
 * Fallback used when an in-place update fails: rewrites the user data fields of the results,
 * marks them as encrypted and stores them through CloudEntityManager.
 */
internal class DecisionStoreHelperInsertWhenUpdateClosure2(
    private val results: List<SystemResultEntity>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (data in results) {
            // Each entity gets its own key, so every row reads its own value. The entities are
            // changed in place, so the caller's list holds the new values as well.
            data.intentSrc = UserDataManager.getDecryptedCachedValue(
                1, UserDataManager.createSystemResultKey("intentSrc", data)
            )
            data.businessData = UserDataManager.getDecryptedCachedValue(
                1,
                UserDataManager.createSystemResultKey("businessData", data)
            )
            data.encryptMark = 1
        }
        CloudEntityManager.init()
        // The insert runs only after the loop has finished, so every stored row carries its
        // rewritten fields and encryptMark 1. The DAO receives a fresh ArrayList copy of the list.
        ShelfUtil.logWithValue(
            "insertWhenUpdateFail setUserData  ",
            CloudEntityManager.systemResultDao().insertSystemResults(ArrayList(results)),
            "DecisionStoreHelper"
        )
    }
}
