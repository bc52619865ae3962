/*
 * Records intent and scene decision results and skips repeats. Each update method holds its own
 * lock, so intent and scene updates do not block each other. Each also consults a flag in the
 * companion. The first call always stores and reports its results as force_update_once. Later
 * calls store only when DecisionUtils reports a change, and report as normal_decision. Because the
 * flags live in the companion, every instance shares them and outside code can read them.
 */
package decision3

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.ListLogger
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionResultTracker
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils

class DecisionResultManager : DecisionResultUpdater {

    private val resultLock = Any()
    private val sceneLock = Any()

    override fun updateIntentDecisionResult(results: List<ResultEntity>, hasSkipSaveDB: Boolean) {
        synchronized(resultLock) {
            // Skipping needs both an earlier update and an unchanged verdict. Because of
            // short-circuiting, the change check is not even called until hasUpdateResult is set.
            if (hasUpdateResult && !DecisionUtils.isResultsChanged(results)) {
                LogUtils2.info(TAG, "updateIntentDecisionResult result is not change return")
                return
            } else {
                LogUtils2.debug(TAG, "updateIntentDecisionResult  results.size: ${results.size} $results")
                DecisionStoreHelper.saveIntentResults(results, hasSkipSaveDB)
                if (!hasUpdateResult) {
                    LogUtils2.info(TAG, "updateIntentDecisionResult hasUpdateResult is false force update once")
                    DecisionResultTracker.updateBaseResultInfo("force_update_once", results)
                } else {
                    DecisionResultTracker.updateBaseResultInfo("normal_decision", results)
                }
                // Set last, inside the lock. If a call throws before this point, the next call is
                // still treated as the first.
                hasUpdateResult = true
            }
        }
    }

    override fun updateSceneIntentDecisionResult(results: ArrayList<SceneResultEntity>) {
        synchronized(sceneLock) {
            if (hasUpdateSceneResult && !DecisionUtils.isSceneResultsChanged(results)) {
                LogUtils2.info(TAG, "updateSceneIntentDecisionResult result is not change return")
                return
            } else {
                DecisionStoreHelper.saveSceneResults(results)
                ListLogger.logList(TAG, "updateSceneIntentDecisionResult", "scene result--->", results)
                if (!hasUpdateSceneResult) {
                    LogUtils2.info(TAG, "updateSceneIntentDecisionResult hasUpdateSceneDecisionResult is false force update once")
                    DecisionResultTracker.updateSceneResultInfo("force_update_once", results)
                } else {
                    DecisionResultTracker.updateSceneResultInfo("normal_decision", results)
                }
                // The scene path follows the same rule. It uses its own flag and lock, so a first
                // intent update does not count as a first scene update.
                hasUpdateSceneResult = true
            }
        }
    }

    companion object {
        private const val TAG = "DecisionResultManager"

        @Volatile
        @JvmField
        var hasUpdateResult = false

        @Volatile
        @JvmField
        var hasUpdateSceneResult = false

        @Volatile
        private var instance: DecisionResultUpdater? = null

        /**
         * Double-checked creation under the companion monitor. The volatile instance lets the
         * unsynchronized first check see a fully built object.
         */
        fun getInstance(): DecisionResultUpdater {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DecisionResultManager()
                    }
                }
            }
            return instance as DecisionResultUpdater
        }
    }
}
