/*
 * Reads a downloaded config file, unzipping it first when isZip is set, and hands both its raw
 * text and a list parsed by Gson to a callback. The version info reported with the data comes from
 * the controller's directory config for the given config codes. The shared needDelete flag decides
 * whether the processed file is removed afterwards, and any thrown exception ends in onError with
 * code -1.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicReference

class TangramConfigCtrlInnerDataListClosure(
    private val callback: AbsJSonCallBack<*>?,
    private val isZip: Boolean,
    private val controller: TangramConfigCtrl,
    private val needDelete: AtomicReference<Boolean?>,
    private val configCodes: String,
    private val clazz: Class<*>
) : (File) -> Unit {

    override fun invoke(file: File) {
        var data = ""
        var tmpFile = file

        runCatching {
            //空文件直接回调错误
            if (tmpFile.length() == 0L) {
                callback?.onError(-1, null)
                // Because runCatching is inline, this return leaves invoke itself, so neither
                // parsing nor the deletion at the end runs for an empty file.
                return
            }

            if (isZip) {
                //解压
                val decompressFile = UnzipUtils.unAFileZip(tmpFile)
                if (decompressFile != null && decompressFile.exists()) {
                    controller.logger.d("Create", "解压后的文件:$decompressFile")
                    tmpFile = decompressFile
                } else {
                    // When unzipping yields no file, tmpFile stays the original and the flag is
                    // cleared, so that file is kept.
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
                    // forEachLine strips line terminators, so the lines `[{"a":` and `1}]` join
                    // into `[{"a":1}]`.
                    data += it
                }
                if (data.isEmpty()) {
                    controller.logger.log("CloudConfig", "getJSonConfig方法中未获取有效数据，请检查设置...", null)
                    callback?.onOriginData(data, configInfo)
                } else {
                    callback?.onOriginData(data, configInfo)
                    val gson = Gson()
                    //构造泛型列表类型
                    val type = TypeToken.getParameterized(MutableList::class.java, clazz).type
                    controller.logger.log("CloudConfig", "getJSonConfig E : $type", null)
                    // The parameterized List type makes Gson build each element as an instance of
                    // clazz rather than a generic map.
                    val obj: List<Any> = gson.fromJson(data, type)
                    callback?.onConfigDataList(obj, configInfo)
                }
            }
            // Only the file held in tmpFile is removed, which after a successful unzip is the
            // decompressed copy; a false or null flag keeps it.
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
