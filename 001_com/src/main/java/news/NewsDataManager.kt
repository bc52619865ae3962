/*
 * Keeps one process-wide instance that records which owner id has initialised NewsWidgetClient,
 * with -1 meaning none. initSdk releases any earlier owner first and stores the new id only after
 * init returns, so a failed init leaves the manager at -1. release does nothing while unset and
 * resets to -1 even if the client's release fails. Both methods lock the same instance, so they
 * never interleave.
 */
package news

import android.app.Application
import com.oplus.shortcuts.news.entity.NewsClientConfig
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.ums.common.logger.LogUtils2
import app.log.AppLogger
import java.util.concurrent.atomic.AtomicInteger

/**
 * 简报数据管理器
 * 用于管理简报相关的 Client
 */
class NewsDataManager {

    companion object {
        @Volatile
        private var instance: NewsDataManager? = null


        /**
         * 获取单例实例
         */
        fun getInstance(): NewsDataManager {
            // Double-checked locking: the volatile field lets the unlocked first read see a
            // finished instance, and the second check inside the lock stops two threads from each
            // creating one.
            return instance ?: synchronized(this) {
                instance ?: NewsDataManager().also { instance = it }
            }
        }
    }

    /** 当前 SDK 所有者 ID，-1 表示未初始化 */
    private val ownerId = AtomicInteger(-1)

    /**
     * 初始化简报SDK
     */
    @Synchronized
    fun initSdk(application: Application, ownerId: Int) {
        if (this.ownerId.get() != -1) {
            AppLogger.i(
                "NewsDataManager",
                "initSdk ownerId=$ownerId: previous owner ${this.ownerId.get()} not released, release first"
            )
            release()
        }
        runCatching {
            val config = NewsClientConfig(
                LogUtils2.isDebugEnable
            )
            NewsWidgetClient.init(application, config)
            this.ownerId.set(ownerId)
            AppLogger.i(
                "NewsDataManager",
                "initSdk ownerId=$ownerId success, currentOwnerId=$ownerId"
            )
        }.onFailure { error ->
            AppLogger.e("NewsDataManager", "initSdk ownerId=$ownerId error:$error")
        }
    }

    /**
     * 释放 SDK 资源
     */
    @Synchronized
    fun release() {
        // Synchronized with initSdk, so a release cannot clear a freshly set owner.
        if (ownerId.get() == -1) return

        runCatching {
            NewsWidgetClient.release()
        }.onFailure { error ->
            AppLogger.e("NewsDataManager", "NewsWidgetClient release error:$error")
        }
        // 重置状态
        ownerId.set(-1)
    }


}
