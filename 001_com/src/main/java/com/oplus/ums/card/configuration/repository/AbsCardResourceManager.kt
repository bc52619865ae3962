/*
 * Turns a card's preview resource into a content Uri. Subclasses decide which card types are
 * supported, the asset folder prefix and the file-name token for a UI mode. getResourceUri uses
 * these to find a matching asset, copy it into filesDir/overview and wrap the copy with
 * FileProvider. The first Uri that an instance produces also starts a one-time background
 * permission request.
 */
package com.oplus.ums.card.configuration.repository

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.impl.SeedingSubscriptionHelper
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 小组件资源提供类<br></br>
 *
 */
abstract class AbsCardResourceManager {
    companion object {
        private const val TAG = "CardResourceManager"
    }

    /** 请求授权标记, 首次获取Uri时置为true, 防止重复请求授权  */
    @JvmField
    val copyScheduled = lazy { AtomicBoolean(false) }

    abstract fun isCardTypeSupported(cardType: Int): Boolean

    /**
     * 根据卡片类型、优先级和显示模式获取资源Uri
     *
     * @param cardType       卡片类型
     * @param cardPriority   卡片优先级
     * @param uiMode 显示模式, 暗色/亮色
     */
    fun getResourceUri(cardType: Int, cardPriority: Int, uiMode: UiMode): Uri? {
        if (!isCardTypeSupported(cardType)) {
            return null
        }
        val context: Context = Injector.context
        val token = getUiModeFileToken(uiMode)
        CardLogger.logDebugLazy(TAG) { "first try resource find start: $token" }
        // For example, prefix "p/", cardType 3 and priority 1 give "p/3_1/". The same relative
        // path is reused under filesDir/overview.
        val assetFolder = getAssetPrefix() + cardType + '_' + cardPriority + '/'
        // The first listed asset whose name contains the token is chosen. A listing error or no
        // match gives null, and the method then returns null.
        val fileName = runCatching {
            Injector.context.assets.list(assetFolder)?.find { it.contains(token) }
        }
            .onFailure { CardLogger.logDebugLazy(TAG) { "no expect resource assetFolder: $assetFolder, token: $token, withFailure: ${it.toString()}" } }
            .getOrNull()
        CardLogger.logDebugLazy(TAG) {
            "find fileName $fileName from assets folder: $assetFolder with result: " +
                    "${fileName?.takeIf { it.isNotEmpty() } != null}"
        }
        if (fileName.isNullOrEmpty()) {
            return null
        }
        val targetFolder =
            File(context.filesDir, "/overview/" + getAssetPrefix() + cardType + '_' + cardPriority + "/")
        if (!targetFolder.exists()) {
            targetFolder.mkdirs()
        }
        val targetFile = File(targetFolder, fileName)
        // A copy is made only when no file with this exact name exists. Older files with the same
        // token are deleted first, so a renamed asset replaces the old copy.
        if (!targetFile.exists()) {
            runCatching {
                if (targetFolder.isDirectory) {
                    targetFolder.walk().forEach {
                        if (it.isFile && it.name.contains(token)) {
                            val result = it.delete()
                            CardLogger.logDebugLazy(TAG) { "delete last file: $it, result: $result" }
                        }
                    }
                }
            }.onFailure {
                CardLogger.logDebugLazy(TAG) { "delete last file from targetFolder: $targetFolder, failure: ${it.toString()}" }
            }

            runCatching {
                val assetPath = "$assetFolder$fileName"
                context.assets.open(assetPath).use { inputStream ->
                    FileOutputStream(targetFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                CardLogger.logDebugLazy(TAG) { "parse success from assetPath: $assetPath to file: $targetFile" }
            }.onFailure {
                CardLogger.error(TAG, "copyFromAsset error: " + it)
            }
        }
        // The file is checked again because a failed copy above is only logged.
        if (!targetFile.exists()) {
            CardLogger.logInfo(TAG, "getResourceUri no resource file for cardType: $cardType and priority: $cardPriority", false)
            return null
        }

        val uri = runCatching {
            FileProvider.getUriForFile(
                /* context = */ context,
                /* authority = */ "com.oplus.pantanal.ums.card.FileProvider",
                /* file = */ targetFile
            )
        }
            .onFailure { CardLogger.logWarn(TAG, "getUriForFile error: $it") }
            .getOrNull()

        // Only the first call on this instance that reaches this point schedules the request on
        // the IO scope. The method returns without waiting for it.
        if (copyScheduled.value.compareAndSet(false, true)) {
            CoroutineScopes.getIoScope().launch {
                CardLogger.logDebugLazy(TAG) { "requestOverviewsPermission for card" }
                SeedingSubscriptionHelper.requestOverviewsPermission(context, uri.toString())
            }
        }
        return uri
    }

    /**
     * The substring that marks a file name as belonging to the UI mode. It is used both to pick
     * the asset and to delete older copies.
     */
    abstract fun getUiModeFileToken(uiMode: UiMode): String

    abstract fun getAssetPrefix(): String
}
