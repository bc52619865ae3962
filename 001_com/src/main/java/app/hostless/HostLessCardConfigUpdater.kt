/*
 * Keeps the list of host-less service IDs in step with the newest HostLessCardConfig. The bundled
 * asset is loaded first, on a worker thread when the object initialises, and each cloud file
 * passed to onFileUpdated is loaded after that. Both paths hold the write lock while calling
 * updateServiceIds. That method swaps currentConfig and rebuilds serviceIds only when the version
 * is strictly higher. In a test environment, IDs from a debug preference are added to the list.
 */
package app.hostless

import com.oplus.garsatia.ums.cardservice.repository.request.CardRepoMessageSupplier
import com.oplus.garsatia.ums.cardservice.repository.request.ResetErrorMessageSupplier
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchLambda
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchSupplier
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.net.config.EnvSwitchConfig
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.card.common.thread.LazyCardInit
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfig
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfigUpdaterStrToListListClosure
import app.prefs.SharedPrefs
import app.update.FileUpdater
import context.AppContextHolder
import fileutils.FileReadUtils
import executor.ExecutorProvider
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

object HostLessCardConfigUpdater : FileUpdater {

    @JvmField
    var currentConfig: HostLessCardConfig? = null

    @JvmField
    val lock = ReentrantReadWriteLock()

    /**
     * Cleared and refilled on each accepted config, so a reader that does not hold the read lock
     * can see it empty or only partly filled.
     */
    @JvmField
    val serviceIds = CopyOnWriteArrayList<String>()

    init {
        // Loads the bundled config first; a cloud file of a higher version replaces it later.
        ExecutorProvider.execute {
            // The unlock at the end is reached even when loading throws, because runCatching
            // catches the failure first.
            lock.writeLock().lock()
            runCatching {
                updateServiceIds(HostLessCardConfigReader.loadAssetsConfig(AppContextHolder.getApplication()))
            }.onFailure {
                LogUtils2.error("HostLessCardConfigUpdater", "checkLocalConfig failure out. error info : ${it.message}")
            }
            lock.writeLock().unlock()
        }
    }

    override fun getFileName(): String {
        return "host_less_card_config"
    }

    override fun onFileUpdated(file: File) {

        LogUtils2.debug("HostLessCardConfigUpdater", DomainSwitchLambda(file, 9))

        lock.writeLock().lock()
        runCatching {

            val json = FileReadUtils.readFile(file)
            // Only currentConfig and serviceIds change here; a cloud file does not update
            // HostLessCardConfigReader's config or version.
            val newConfig = json.fromJsonModel<HostLessCardConfig>()

            LogUtils2.debug("HostLessCardConfigUpdater", DomainSwitchSupplier(newConfig, 9))

            updateServiceIds(newConfig)
        }.onSuccess {
            // The lock is released in both the success and the failure branch, so a bad file
            // cannot leave the write lock held.
            lock.writeLock().unlock()
            LogUtils2.debug("HostLessCardConfigUpdater", CardRepoMessageSupplier(10))
        }.onFailure { throwable ->
            lock.writeLock().unlock()
            LogUtils2.debug("HostLessCardConfigUpdater", ResetErrorMessageSupplier(throwable, 1))
        }
    }

    override fun onUpdateError(error: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(error)
    }

    fun updateServiceIds(newConfig: HostLessCardConfig?) {

        if (newConfig == null) return // 如果新配置为空，直接返回

        val oldConfig = currentConfig

        // For example, with version 3 held, a new version 4 is applied, while a new version of 3
        // or 2 leaves both fields untouched.
        if (oldConfig == null || oldConfig.version < newConfig.version) {

            currentConfig = newConfig
            serviceIds.clear()

            // 添加新的无宿主服务
            serviceIds.addAll(newConfig.hostLessCardList.map {
                it.serviceId
            })

            if (EnvSwitchConfig.isTestEnv()) {
                // The preference holds a JSON array of service IDs; when the parse result is null,
                // nothing is added.
                val mockBypassList = (SharedPrefs.getString("debug_no_host_service_ids") ?: "").strToList()

                if (mockBypassList != null) {
                    serviceIds.addAll(mockBypassList)
                }
            }

            LogUtils2.debug("HostLessCardConfigUpdater", LazyCardInit(10))

        }
    }

    private fun String.strToList(): ArrayList<String>? {
        val type = HostLessCardConfigUpdaterStrToListListClosure().type
        // The type from HostLessCardConfigUpdaterStrToListListClosure is passed to
        // JsonUtils2.fromJson as the target type, and the result is cast to ArrayList<String>?.
        val list = JsonUtils2.fromJson(this, type) as ArrayList<String>?
        UmsLogger.d("HostLessCardConfigUpdater", "strToList, list: $list")
        return list
    }
}
