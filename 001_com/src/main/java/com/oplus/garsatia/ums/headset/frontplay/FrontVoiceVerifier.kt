/*
 * A Runnable that clears the temp path, then checks every prompt tone whose stored MD5 fails. Each
 * such tone is downloaded and its digest compared with the expected one in pendingMd5s. On a
 * match, the file replaces the .ogg in the destination path, and the temp file is then deleted. An
 * error in one entry is logged and the loop moves on to the next.
 */
package com.oplus.garsatia.ums.headset.frontplay

import com.oplus.ums.common.files.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.DigestUtils
import java.io.File

class FrontVoiceVerifier : Runnable {
    override fun run() {
        // Leftovers from an earlier run are removed before new downloads land here.
        FileUtils.deleteFiles(FrontDownloadManager.tempDestinationPath)
        FrontDownloadManager.promptToneUrls.forEach { (name, url) ->
            if (!FrontDownloadManager.checkVoiceMd5(1, name)) {
                val tempFile = FrontDownloadManager.downloadVoiceFile(1, url)

                if (tempFile == null) {
                    LogUtils2.warn("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5 return, tempFile is null!")
                    // This skips only this tone; the remaining names are still processed.
                    return@forEach
                }
                LogUtils2.info("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5 tempFile=$tempFile")

                // verify MD5, if MD5 is correct, move the temp file to the real path
                runCatching {
                    // For example, "/a/b/tone.ogg" gives "tone.ogg" and then "tone". A path
                    // without a slash keeps the whole path, so the key comes from the downloaded
                    // file's name.
                    val fileName = tempFile.absolutePath
                        .substringAfterLast('/', tempFile.absolutePath)
                        .substringBeforeLast('.')
                    val correctFileMD5 = FrontDownloadManager.pendingMd5s[fileName]
                    val tempFileMD5 = DigestUtils.getFileMd5(tempFile)
                    LogUtils2.info("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5 correctFileMD5=$correctFileMD5, tempFileMD5=$tempFileMD5")
                    // Case is ignored, so upper- and lower-case hex digests match.
                    if (correctFileMD5.equals(tempFileMD5, ignoreCase = true)) {
                        val realFile = File(FrontDownloadManager.destinationPath, "$fileName.ogg")

                        // An existing tone is removed first so the rename puts the new file in its
                        // place.
                        if (realFile.exists()) {
                            FileUtils.deleteFiles(realFile.absolutePath)
                        }
                        if (tempFile.renameTo(realFile)) {
                            LogUtils2.info("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5, file renamed successfully")
                        } else {
                            LogUtils2.warn("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5, failed to rename file!")
                        }
                    }

                    // delete whatever is left of the temp file
                    FileUtils.deleteFiles(tempFile.absolutePath)
                }.onFailure {
                    LogUtils2.e("FrontDownloadManager", "verifyAndSaveTempVoiceByMD5, error: $it")
                }
            }
        }
        LogUtils2.info("FrontDownloadManager", "downloadFrontVoiceList end")
    }
}
