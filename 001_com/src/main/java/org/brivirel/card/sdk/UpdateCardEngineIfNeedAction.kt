/*
 * Installs a downloaded card engine when asked to. It saves the stream to a temp file, renames it
 * into a fresh folder, and runs the lib step if the package flags call for it. It then rewrites
 * the local digest and removes the old engine folder and the optimized dex. The Ref holders are
 * shared with the caller and serve as outputs: needUpdate, localMeta and engineFile. Save and lib
 * failures throw LoadException code 9.
 */
package org.brivirel.card.sdk

import android.content.pm.PackageInfo
import android.util.Log
import org.brivirel.card.sdk.utils.CardSdkTrace
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import kotlin.jvm.internal.Ref

internal class UpdateCardEngineIfNeedAction(
    private val needUpdate: Ref.BooleanRef,
    private val engineFile: Ref.ObjectRef<File>,
    private val loader: CardServiceLoader,
    private val localMeta: Ref.ObjectRef<JSONObject>,
    private val localDigestFile: File
) {
    operator fun invoke(
        doUpdate: Boolean,
        pluginInputStream: InputStream,
        remoteMeta: JSONObject,
        remotePkg: PackageInfo?
    ) {
        // needUpdate is set before the early return, so the caller also sees false.
        needUpdate.element = doUpdate
        if (!doUpdate) return
        // The folder holding the current engine is deleted once the new one is in place, unless
        // that folder also holds the new one.
        val oldEngineDir = engineFile.element!!.parentFile
        deleteOldEngineIfNeeded(loader.mContext)
        // localMeta holds the remote object itself, so the put calls below also show through
        // localMeta.
        localMeta.element = remoteMeta

        // With md5 "ab12" at time t, the folder is "ab12_t". Without md5 it is "engine_t", so each
        // update gets its own folder. A missing engineCode gives -1.
        val subDir = "${remoteMeta.optString("md5", "engine")}_${System.currentTimeMillis()}"
        val version = remoteMeta.optInt("engineCode", -1)
        val destApk = CardServiceLoader.sourceFile(loader.mContext, subDir, version)
        // 先保存到临时文件
        val tempFile = File(destApk.parent, "${engineFile.element!!.name}.tmp")
        val startSave = System.currentTimeMillis()
        // If the save fails, the partial temp file is deleted and the error is rethrown with its
        // cause.
        runCatching {
            loader.saveApk(pluginInputStream, tempFile)
        }.onFailure {
            tempFile.delete()
            throw CardServiceLoader.LoadException(9, "save apk fail.", it)
        }

        // 校验包文件并决定是否需要解压 lib
        val pkgInfo: PackageInfo? = remotePkg
            ?: loader.mContext.packageManager.getPackageArchiveInfo(tempFile.absolutePath, 128)

        // remotePkg is used first; otherwise the saved temp file is parsed. If neither gives
        // package info, nothing is moved and engineFile keeps the old engine.
        if (pkgInfo != null) {
            val needLib =
                (pkgInfo.applicationInfo?.flags ?: 0x10000000) and 0x10000000 != 0
            // tempFile sits in destApk's folder, so this is a rename within one folder.
            if (tempFile.renameTo(destApk)) {
                // 解压 lib（若需要）
                runCatching {
                    if (needLib &&
                        !loader.extractLibIfNeeded(destApk, loader.is64Abi(loader.mContext))
                    ) {
                        throw CardServiceLoader.LoadException(9, "extract lib fail.")
                    }
                }.onFailure {
                    // A LoadException from the check passes through unchanged. Any other error
                    // becomes a new LoadException without its cause.
                    throw if (it is CardServiceLoader.LoadException) it
                    else CardServiceLoader.LoadException(9, "extract lib fail.")
                }
                // Update digest
                remoteMeta.put("engineCode", version)
                remoteMeta.put("package", pkgInfo.packageName)
                remoteMeta.put("sub_dir", subDir)
                // The digest is overwritten in UTF-8 only after the rename and the lib step have
                // succeeded.
                localDigestFile.outputStream().use {
                    it.write(remoteMeta.toString().toByteArray(Charsets.UTF_8))
                }
                // Kotlin's File.startsWith compares whole path components, so the folder holding
                // destApk is kept.
                oldEngineDir?.takeIf { it.exists() && !destApk.startsWith(it) }
                    ?.let { CardServiceLoader.deleteRecursivelyWithPrint(it) }
                // Delete old optimized dex
                val odexDir = CardServiceLoader.optimizedDir(loader.mContext)
                if (odexDir.exists()) {
                    // This leaves no dex behind that was optimized from the old package.
                    CardServiceLoader.deleteRecursivelyWithPrint(odexDir)
                }
                Log.d("CardServiceLoader", "delete old optimized dex")
            } else {
                Log.d("CardServiceLoader", "$tempFile renameTo $destApk fail")
                // Swap失败时，删除新的Plugin
                tempFile.delete()
            }
            // 无论如何根据目标文件存在与否来赋engineFile，Swap失败时候engineFile为旧的Plugin
            if (destApk.exists()) {
                engineFile.element = destApk
            }
        } else {
            Log.d("CardServiceLoader", "fail get PackageInfo")
        }
        // The timing covers saving, renaming, the lib step and cleanup, and is traced as
        // save_plugin.
        val elapsedTime = System.currentTimeMillis() - startSave
        CardSdkTrace.addTrace("save_plugin", elapsedTime.toString())
        Log.d("CardServiceLoader", "save plugin use $elapsedTime")
    }

}
