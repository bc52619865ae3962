/*
 * Reads a config file, unzipping it first when isZip is set, and hands its raw text and a single
 * object parsed by Gson into clsName to a callback. The reported ConfigVersionInfo takes its
 * version, maximum version and product version from the controller's directory config for
 * configCodes. The shared needDelete flag, only when true, lets the processed file be deleted on
 * both the normal and the failure path. Any thrown exception is reported as onError with code -1.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicReference

class TangramConfigCtrlInnerGetDataClosure(
    private val callback: AbsJSonCallBack<*>?,
    private val isZip: Boolean,
    private val controller: TangramConfigCtrl,
    private val needDelete: AtomicReference<Boolean?>,
    private val configCodes: String,
    private val clsName: Class<*>
) : (File) -> Unit {

    override fun invoke(file: File) {
        var data = ""
        var tmpFile = file
        runCatching {
            //空文件直接回调错误
            if (tmpFile.length() == 0L) {
                callback?.onError(-1, null)
                // Returning here exits invoke, skipping the cleanup at the end, so an empty file
                // is left in place.
                return
            }
            if (isZip) {
                //解压
                val decompressFile = UnzipUtils.unAFileZip(tmpFile)
                if (decompressFile != null && decompressFile.exists()) {
                    controller.logger.log("Create", "解压后的文件:$decompressFile", null)
                    tmpFile = decompressFile
                } else {
                    controller.logger.log("Create", "文件名:${decompressFile?.name} 文件大小:${decompressFile?.length()}", null)
                    // Clearing the flag keeps the original archive when no decompressed file
                    // exists.
                    needDelete.set(false)
                }
            }
            val configInfo = ConfigVersionInfo(
                type = 2,
                version = controller.dirConfig.configVersion(configCodes),
                maxVersion = controller.dirConfig.configMaxVersion(configCodes),
                productVersion = controller.dirConfig.productVersion(),
                configCodes = configCodes
            )
            BufferedReader(FileReader(tmpFile)).use { bufferedReader ->
                bufferedReader.forEachLine {
                    data += it
                }
                if (data.isEmpty()) {
                    controller.logger.d("Create", "getJSonConfig方法中未获取有效数据，请检查设置...")
                    // Empty content still reaches onOriginData, but onConfigData is not called.
                    callback?.onOriginData(data, configInfo)
                } else {
                    callback?.onOriginData(data, configInfo)
                    val gson = Gson()
                    // Lines were joined without separators, so the whole file must form one JSON
                    // value of type clsName.
                    val obj = gson.fromJson<Any>(data, clsName)
                    callback?.onConfigData(obj, configInfo)
                }
            }
            if (tmpFile.exists() && needDelete.get() == true) {
                tmpFile.delete()
            }
        }.onFailure { e ->
            try {
                controller.logger.d("CloudConfig", "CloudConfig 解析数据 ${e.localizedMessage} ${e.message}${e.stackTrace}")
                callback?.onError(-1, e)
            } finally {
                if (tmpFile.exists() && needDelete.get() == true) {
                    tmpFile.delete()
                }
            }
        }
    }
}
