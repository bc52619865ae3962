/*
 * Caches the file delivered for each config id and hands it out either directly or through a
 * per-id observable. watch subscribes to file-change callbacks from EntityFileProvider or
 * EntityPluginFileProvider; each change updates fileMap and pushes the new file into that id's
 * cached observable. file reads fileMap and, on a miss, asks the controller to preload and returns
 * null. observeFile builds at most one observable per id, emits the cached file on subscribe, and
 * removes itself from configObservableMap when disposed.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.FileService
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import com.heytap.common.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

public class FileServiceImpl(
        private val cloudconfig: TangramConfigCtrl,
        private val logger: Logger
) : FileService {
    /**
     * Latest file per config id, written only by the watch callbacks.
     */
    private val fileMap = ConcurrentHashMap<String, File>()
    /**
     * One shared observable per config id; an entry lives until that observable is disposed.
     */
    private val configObservableMap = ConcurrentHashMap<String, Observable<File>>()
    private fun print(message: Any?, tag: String = "FileService") {
        logger.debug(tag, message.toString(), null)
    }

    override fun file(configId: String): File? {
        // A miss only starts a preload and returns null; the file arrives later through watch.
        return fileMap[configId] ?: run {
            cloudconfig.preloadIfConfigUnExists(configId)
            print("config【$configId】 is uncached, check file online .. ")
            null
        }
    }

    override fun listFiles(): List<File> {
        return fileMap.values.toList()
    }

    override fun observeFile(configId: String): Observable<File> {
        return configObservableMap[configId] ?: run {
            cloudconfig.newEntityProvider(configId, 2)
            // disposing the observable drops it from the cache
            val disLinker = Observable.create(object : OnSubscribe<File> {
                // Emits on subscribe only if a file is already cached; otherwise the subscriber
                // waits for watch to push one.
                override fun call(subscriber: (File) -> Unit) {
                    val file = file(configId)
                    if (file != null)
                        subscriber(file)
                }
            }) { configObservableMap.remove(configId) }
            // If another thread stored an observable for this id first, putIfAbsent returns it and
            // the one built here is dropped, so callers share a single instance.
            val bool = configObservableMap.putIfAbsent(configId, disLinker)

            bool ?: disLinker
        }
    }

    internal fun watch(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider)
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }.forEach {
                        it.value.invoke(file)
                    }
                    print("on File configChanged: $configId -> $file ..")
                }
            }

        // Checked separately from the branch above, with identical handling for plugin file
        // providers.
        if (provider is EntityPluginFileProvider) {
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }.forEach {
                        it.value.invoke(file)
                    }
                    print("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }
}
