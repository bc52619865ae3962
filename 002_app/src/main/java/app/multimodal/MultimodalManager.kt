/*
 * Keeps one process-wide manager that connects to the MultimodalServiceClient with id 1 and caches
 * the latest decision map it reports. initClient starts the client asynchronously. Only onSuccess
 * sets the init flag and registers the listener. The listener then stores a copy of each decision
 * map, which getDecisionResult returns, or null before any decision arrives. release acts only
 * after a successful init.
 */
package app.multimodal

import android.content.Context
import app.auth.data.MultimodalServiceClient
import logging.LogHelper
import com.oplus.ims.client.DecisionListener
import com.oplus.seedling.common.log.SDPLog

class MultimodalManager private constructor(
    private val clientId: Int
) {

    private var mDecisionResult: Map<String, Any>? = null;

    /**
     * Created on first use in onSuccess and reused on any later init, so the client always gets
     * the same listener instance.
     */
    private val mListener: DecisionListener by lazy { ResultListener(this) }

    private var mInitSuccess: Boolean = false

    companion object {
        private var instance: MultimodalManager? = null

        /**
         * The first call creates the instance with client id 1; every later call returns that same
         * instance.
         */
        fun obtain() : MultimodalManager {
            return instance ?: MultimodalManager(1).also {
                instance = it
            }
        }
    }

    fun initClient(context: Context) {
        // The flag becomes true only inside onSuccess, so this early return applies only after an
        // init has completed.
        if (mInitSuccess) {
            LogHelper.verbose(SDPLog, "MultimodalManager",
                "MultimodalServiceClient already init, just ignore")
            return
        }

        LogHelper.info(SDPLog, "MultimodalManager", "start to init")
        val client = MultimodalServiceClient.get(clientId)
        // The client is handed the application context rather than the caller's context.
        client.init(context.applicationContext, object : MultimodalServiceClient.ServiceCallback {
            override fun onSuccess(client: MultimodalServiceClient) {
                LogHelper.info(SDPLog, "MultimodalManager",
                    "MultimodalServiceClient init success!")
                client.setDecisionListener(mListener)
                mInitSuccess = true
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                LogHelper.error(SDPLog, "MultimodalManager",
                    "MultimodalServiceClient init onError, errorCode:${errorCode}, errorMsg:${errorMsg}")
                // Leaving the flag false lets a later initClient call try again.
                mInitSuccess = false
            }
        })
    }

    fun getDecisionResult(): Map<String, Any>? {
        return mDecisionResult
    }

    fun release() {
        // Resetting the flag afterwards lets initClient run again. The cached decision map is not
        // cleared, so getDecisionResult still returns the last result.
        if (!mInitSuccess) return
        LogHelper.info(SDPLog, "MultimodalManager", "release")
        val client = MultimodalServiceClient.get(clientId)
        client.release()
        mInitSuccess = false
    }

    private class ResultListener(private val manager: MultimodalManager) : DecisionListener {
        override fun onDecisionChange(resultMap: Map<String, Any>) {
            LogHelper.info(SDPLog, "MultimodalManager", "onDecisionChange result:$resultMap")
            // toMap copies the entries into a new map, so later changes the sender makes to
            // resultMap do not show up in the cached result.
            manager.mDecisionResult = resultMap.toMap()
        }
    }

}
