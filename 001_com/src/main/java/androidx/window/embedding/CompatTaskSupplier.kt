/*
 * Picks one of six bodies by caseIndex and runs it on captured, casting it to the type that branch
 * needs, so a wrong pairing throws ClassCastException. Case 1 resolves an EnabledSubjectProvider
 * and returns its enabled subject; the other branches only build log text from the captured value.
 */
package androidx.window.embedding

import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepository
import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import com.garsatia.server.connect.ploy.http.QueryResponse
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.FeedbackConfigData
import org.koin.mp.KoinPlatformTools
import model.ServiceScoreResult
import text.StringFormatter

/** Several small suppliers sharing one class; [caseIndex] selects the body run on [captured]. */
class CompatTaskSupplier(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (caseIndex) {
            1 -> {
                // A new Lazy is built and its value is read at once on each invoke, so the
                // initializer closure runs every time and nothing is deferred or cached between
                // calls.
                val cardCreatorRepository = captured as CardCreatorRepository
                (lazy(
                    KoinPlatformTools.defaultLazyMode(),
                    CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1(cardCreatorRepository)
                ).value as EnabledSubjectProvider).getEnabledSubject()
            }
            2 -> {
                val queryResponse = captured as QueryResponse
                "parseToEntityStatusEnable response = $queryResponse"
            }
            3 -> {
                val repoInfo = captured as RepoInfo
                "mNeedRemoveUpkSet remove repoInfo = $repoInfo."
            }
            5 -> {
                // Only the entry's value goes into the text; the key is dropped.
                val entry = captured as Map.Entry<*, *>
                StringFormatter.concat("printLastQuerySceneDecisionRecord: ", entry.value)
            }
            6 -> {
                val negativeFeedbackConfig = captured as FeedbackConfigData
                "update config version: " + negativeFeedbackConfig.version + ", data: " + negativeFeedbackConfig
            }
            else -> {
                // No case names 4, so caseIndex 4, like any other unlisted value, expects a
                // ServiceScoreResult here.
                val serviceScore = captured as ServiceScoreResult
                "default calculateGeneral do nothing. serviceResult:$serviceScore"
            }
        }
    }
}
