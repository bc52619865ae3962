/*
 * Turns dropped intents into removal records that all share one cause, serializes the list to JSON
 * in a Bundle and hands it to a content provider's delete(Uri, Bundle) call. The single-intent and
 * multi-intent forms both end in sendRemoveInfosToMetis, which does the sending.
 */
package galvolio

import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.lifeCycleManager.bean.DecisionIntentInfo
import context.AppContextHolder

/**
 * Tells the intent provider (Metis) which intents the decision dropped and why, so it stops
 * sending them: a JSON list of [DecisionIntentInfo] under "removeDecisionIntent", through the
 * provider's delete call.
 */
object RemoveIntentUtil {
    private const val TAG = "RemoveIntentUtil"

    @JvmStatic
    fun sendRemoveIntentToMetis(removeCause: Int, intent: GarsatiaIntent) = sendRemoveIntentsToMetis(removeCause, listOf(intent))

    @JvmStatic
    fun sendRemoveIntentsToMetis(removeCause: Int, intents: List<GarsatiaIntent>) {
        // Each record copies the intent's ids and policy name, and every record built in one call
        // gets the same removeCause.
        sendRemoveInfosToMetis(intents.map { intent ->
            DecisionIntentInfo().apply {
                mIntentId = intent.intentId
                mPolicyName = intent.policyName
                mRemoveCause = removeCause
                mSceneId = intent.sceneId
                mServiceId = intent.serviceId
                mServiceInstanceId = intent.serviceInstanceId
            }
        })
    }

    @JvmStatic
    fun sendRemoveInfosToMetis(infos: List<DecisionIntentInfo>) {
        if (infos.isEmpty()) return
        val bundle = Bundle().apply { putString("removeDecisionIntent", JsonUtils2.toJson(infos)) }
        LogUtils2.debugLazy(TAG) { "sendRemoveIntentsToMetis bundle=$bundle" }
        // A missing provider or an exception from it is caught here and only its message is
        // logged, so callers never see the failure.
        runCatching {
            AppContextHolder.instance.getContext().contentResolver
                .delete(Uri.parse("content://com.oplus.contextaware.update.decisionintent"), bundle)
        }.onFailure { LogUtils2.debug(TAG, "sendRemoveIntentsToMetis error :" + it.message) }
    }
}
