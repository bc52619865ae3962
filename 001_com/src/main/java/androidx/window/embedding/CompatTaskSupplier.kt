package androidx.window.embedding

import android.app.Activity
import androidx.window.area.ReflectionChecker
import androidx.window.reflection.ReflectionUtils
import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepository
import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import com.garsatia.server.connect.ploy.http.QueryResponse
import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfig
import org.koin.mp.KoinPlatformTools
import model.ServiceScoreResult

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class CompatTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    /**
     * Each case casts captured to its own type, so caseIndex and the captured value must be paired
     * by the creator.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                val safeActivityEmbeddingComponentProvider = captured as SafeActivityEmbeddingComponentProvider
                // Looks up isActivityEmbedded(Activity) by reflection; getMethod throws
                // NoSuchMethodException if the class lacks it.
                val method = safeActivityEmbeddingComponentProvider.b().getMethod("isActivityEmbedded", Activity::class.java)
                // The boolean result requires both that the method passes validation and that it
                // returns the primitive boolean type.
                ReflectionChecker.validate(method, ReflectionUtils, method) &&
                    ReflectionUtils.a(java.lang.Boolean.TYPE, method)
            }
            1 -> {
                // Resolves EnabledSubjectProvider lazily through Koin in its default lazy mode and
                // subscribes to scanner state; a new lazy is made per call, so the value is not
                // cached across invocations.
                val cardCreatorRepository = captured as CardCreatorRepository
                (lazy(
                    KoinPlatformTools.defaultLazyMode(),
                    CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1(cardCreatorRepository)
                ).value as EnabledSubjectProvider).observeScannerState()
            }
            2 -> {
                val queryResponse = captured as QueryResponse
                "parseToEntityStatusEnable response = $queryResponse"
            }
            3 -> {
                val repoInfo = captured as RepoInfo
                "mNeedRemoveUpkSet remove repoInfo = $repoInfo."
            }
            4 -> SceneDecisionProvider.removingSceneResIdMessage(captured as SceneResultEntity)
            5 -> {
                // Only the entry's value goes into the log line; the key is ignored.
                val entry = captured as Map.Entry<*, *>
                StringAppendUtil.concatObject("printLastQuerySceneDecisionRecord: ", entry.value)
            }
            6 -> {
                val negativeFeedbackConfig = captured as NegativeFeedbackConfig
                "update config version: " + negativeFeedbackConfig.version + ", data: " + negativeFeedbackConfig.data
            }
            else -> {
                val serviceScore = captured as ServiceScoreResult
                "default calculateGeneral do nothing. serviceResult:$serviceScore"
            }
        }
    }
}
