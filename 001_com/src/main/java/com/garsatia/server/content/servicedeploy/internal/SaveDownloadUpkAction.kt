/*
 * Stores a freshly downloaded upk in the download cache and reports which record is now current.
 * The new DownloadInfo is built from the metadata and the file's absolute path. It is checked
 * against the cached record for the same servicePkgId. The chosen record is written to the shared
 * AtomicReference as a RepoInfo. There are three outcomes: a first download inserts the record; a
 * successful update keeps the new record and deletes the old file; a failed update keeps the old
 * record.
 */
package com.garsatia.server.content.servicedeploy.internal

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import app.service.entity.DownloadInfo
import app.fileutil.FileUtilsKt.deleteByPath
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * repoInfo is an out-slot. The caller reads it after invoke returns, and every path through invoke
 * sets it.
 */
internal class SaveDownloadUpkAction(
    private val repoInfo: AtomicReference<RepoInfo?>,
    private val file: File,
    private val metaDataInfo: MetaDataInfo
) : () -> Unit {
    override fun invoke() {
        val filePath = file.absolutePath
        val downloadInfoNew = DownloadInfo(
            metaDataInfo.servicePkgId, // 服务包id
            metaDataInfo.servicePkgVersion, // 服务版本号
            metaDataInfo.fileHash, // 文件hash
            metaDataInfo.url, // 服务包url
            filePath, // 文件路径-文件目录
            1,
            System.currentTimeMillis(),
        )
        // The lookup is keyed by servicePkgId, so each service has at most one cached download
        // record.
        DownloadTask.upkManagerLazy.value.cacheDao.getDownloadByServiceId(metaDataInfo.servicePkgId).also { downloadInfoOld ->
            LogUtils2.info("UpkManager", "saveDownloadUpk downloadInfoOld：$downloadInfoOld downloadInfoNew：$downloadInfoNew")
            // 第一次下载，本地数据不存在
            if (downloadInfoOld == null) {
                DownloadTask.upkManagerLazy.value.cacheDao.insertDownload(downloadInfoNew)
                // The insert result is not checked; the new record is published regardless.
                this.repoInfo.set(RepoInfoMapper.toRepoInfo(downloadInfoNew))
            } else { // 本地数据存在，则更新
                // If the update writes no rows, the newly downloaded file is deleted (unless it is
                // the same upk path as the old record) and the old record stays in use.
                if (DownloadTask.upkManagerLazy.value.cacheDao.updateDownload(downloadInfoNew) <= 0) {
                    LogUtils2.info("UpkManager", "update download_info db fail")
                    // Files live at buildUpkPath(storePath, hash). Equal hashes mean the new and
                    // old records share one file, so nothing is deleted.
                    if (downloadInfoOld.hash != downloadInfoNew.hash) LogUtils2.info(
                        "UpkManager", // 删除新文件，沿用旧版本
                        "FileUtils deleteFiles ${deleteByPath(
                            DownloadTask.buildUpkPath(
                                DeployPaths.storePath, downloadInfoNew.hash
                            )
                        )}"
                    )

                    this.repoInfo.set(RepoInfoMapper.toRepoInfo(downloadInfoOld))
                } else {
                    LogUtils2.info("UpkManager", "update download_info db success")
                    // With the same hash the old path is the new file, so the old file is deleted
                    // only when the hashes differ.
                    if (downloadInfoOld.hash != downloadInfoNew.hash) { // 删除旧文件，使用新版本
                        deleteByPath(DownloadTask.buildUpkPath(DeployPaths.storePath, downloadInfoOld.hash))
                    }
                    this.repoInfo.set(RepoInfoMapper.toRepoInfo(downloadInfoNew))
                }
            }
        }
    }
}
