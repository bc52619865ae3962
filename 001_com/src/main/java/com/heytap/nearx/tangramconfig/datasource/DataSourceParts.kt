// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownRet
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.SPUtils
import java.io.File
import java.util.Random

/** What the update logic asks of the data source manager. */
interface ILogic {
    fun newStat(configItem: UpdateConfigItem): TaskStat
    fun onFailure(t: Throwable)
    fun onUnexpectedException(msg: String, throwable: Throwable)
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: MutableMap<String, String>)
}

/** A config the kit answered: the server's item and the kit's copy of its file. */
class RemoteKitItem {
    var updateConfigItem: UpdateConfigItem? = null
    var sourceDownRet: SourceDownRet? = null

    override fun toString(): String = "RemoteKitItem($updateConfigItem, $sourceDownRet)"
}

/** The versions of one product's configs, in its own preferences file. */
class DirConfigSp(context: Context, private val name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The directory of the preferences files. */
    val spDir: File? = File(context.applicationInfo.dataDir, "shared_prefs").takeIf { it.exists() }

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()

    fun clearSharePreferenceCache(context: Context, name: String) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
    }
}

/**
 * Spreads a product's check-update requests: the server names a window ("parting-product-minutes");
 * with random requests on, a request waits a random time inside it, and at most one goes out per
 * window.
 */
class DiscreteTimeManager(private val controller: TangramConfigCtrl) {
    private var enabled = false
    private var intervalKey = ""
    private var lastTimeKey = ""
    private var intervalMinutes = 0L
    private var lastCheckUpdateTime = 0L
    private var discreteTime = -1L

    fun initProductTimeParams(enable: Boolean, intervalKey: String, lastTimeKey: String, defaultParams: String) {
        this.enabled = enable
        this.intervalKey = intervalKey
        this.lastTimeKey = lastTimeKey
        intervalMinutes = (SPUtils.getSpString(intervalKey) ?: defaultParams).toLongOrNull() ?: 0L
        lastCheckUpdateTime = SPUtils.getSpLong(lastTimeKey, 0L)
    }

    fun enableRandomTimeRequest(): Boolean = enabled && intervalMinutes > 0

    fun isAllowRequestWithLimit(): Boolean =
        System.currentTimeMillis() - lastCheckUpdateTime >= intervalMinutes * 60_000L

    @Synchronized
    fun getDiscreteTime(): Long {
        if (discreteTime < 0) {
            discreteTime = (Random().nextDouble() * intervalMinutes * 60_000L).toLong()
            controller.logger.d("Delay", "next request of ${controller.productId} in $discreteTime ms")
        }
        return discreteTime
    }

    @Synchronized
    fun clearDiscreteTimes() {
        discreteTime = -1L
    }

    fun updateLastCheckUpdateTimeWithSP(key: String, time: Long) {
        lastCheckUpdateTime = time
        SPUtils.updateSpLong(key, time)
    }

    fun updateIntervalTimeParamsWithSP(key: String, value: String) {
        val minutes = value.toLongOrNull() ?: return
        intervalMinutes = minutes
        SPUtils.updateSpString(key, value)
    }
}
