// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.stat

import android.content.Context
import com.heytap.nearx.tangramconfig.api.ICloudConfig
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import java.util.Random

/**
 * The steps of one config download (1 verify, 2 unpack, 3 open, 4 stored): each step is told to the
 * state listener, the last one as the config's update; [toMap] is its statistics event, for a
 * sample of [sampleRatio] percent of the downloads.
 */
class TaskStat private constructor(
    private val sampleRatio: Int,
    private val productId: String,
    private val configCode: String,
    private val configType: Int,
    private val version: Int,
    private val packageName: String,
    private val conditions: Map<String, String>,
    private val stateListener: IConfigStateListener,
    private val log: (String) -> Unit
) {
    var taskStep: Int = 0
    var errorMessage: String = ""
    private var error: Throwable? = null

    val isSuccess: Boolean get() = taskStep >= STEP_STORED && error == null

    @JvmOverloads
    fun setStep(step: Int, path: String = "") {
        taskStep = step
        if (step >= STEP_STORED) {
            stateListener.onConfigUpdated(configType, configCode, version, path)
        } else {
            stateListener.onConfigLoading(configType, configCode, step)
        }
    }

    fun onException(throwable: Throwable) {
        error = throwable
        errorMessage = throwable.toString()
        log("config [$configCode] failed at step $taskStep: $errorMessage")
    }

    fun toMap(context: Context): MutableMap<String, String>? {
        if (Random().nextInt(100) >= sampleRatio) return null
        return (conditions + mapOf(
            "product_id" to productId, "config_code" to configCode, "config_type" to configType.toString(),
            "config_version" to version.toString(), "package_name" to packageName, "step" to taskStep.toString(),
            "is_success" to isSuccess.toString(), "error_message" to errorMessage
        )).toMutableMap()
    }

    companion object {
        const val STEP_STORED = 4

        fun newStat(
            sampleRatio: Int, productId: String, configCode: String, configType: Int, version: Int, packageName: String,
            conditions: Map<String, String>, cloudConfig: ICloudConfig, stateListener: IConfigStateListener, log: (String) -> Unit
        ) = TaskStat(sampleRatio, productId, configCode, configType, version, packageName, conditions, stateListener, log)
    }
}

/** Stand-in for the hook into the vendor's crash collector (the track SDK's collector can't be had): it notes the SDK version only. */
object TrackExceptionState {
    @Volatile
    var sdkVersion: String = ""
        private set

    fun registerExceptionCollector(context: Context, version: String) {
        sdkVersion = version
    }
}
