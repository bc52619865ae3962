/*
 * For each scene result, replaces intentSrc and businessData with values from UserDataManager
 * under a key made by createSceneKey, and sets encryptMark to 1. The injected SafeSceneResultDao
 * then calls replaceAll with the changed list, and the value it returns is logged.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.util.UserDataManager
import kotlinx.coroutines.CoroutineScope

/**
 * Rewrites the user data fields in place, marks them as encrypted and updates the scene result rows;
 * logs the update result.
 */
internal class DecisionStoreHelperStoreSceneResultClosure3x4(
    private val resultsAfterFilter: List<SceneResultEntity>,
    private val sceneResultDao: SafeSceneResultDao
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (entity in resultsAfterFilter) {
            // createSceneKey takes the entity first and the field name second, the opposite order
            // to createSystemResultKey in the system result closures. A different first argument,
            // 3, is also passed to getDecryptedCachedValue here.
            entity.intentSrc = UserDataManager.getDecryptedCachedValue(
                3, UserDataManager.createSceneKey(entity, "intentSrc")
            )
            entity.businessData = UserDataManager.getDecryptedCachedValue(
                3, UserDataManager.createSceneKey(entity, "businessData")
            )
            entity.encryptMark = 1
        }
        // replaceAll gets the same list the loop changed, not a copy, and runs only once every
        // entity has been rewritten.
        ShelfUtil.logWithValue(
            "storeSceneResult: update = ", sceneResultDao.replaceAll(resultsAfterFilter), "DecisionStoreHelper"
        )
    }
}
