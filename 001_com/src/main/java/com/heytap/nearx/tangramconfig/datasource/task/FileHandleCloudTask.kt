/*
 * Produces a plain config file from a downloaded temporary file and confirms that it is readable.
 * process copies the temp file to the path DirConfig gives for the config's id and version with
 * type 2. It gunzips the data only when the item has no inline content, then checks readability
 * and returns the absolute path. isInitializing lets a repeat run on the same instance keep an
 * existing file, and onConfigure clears it. execute and enqueue hand the run to a lazily created
 * FileLogic.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.api.Callback
import com.heytap.nearx.tangramconfig.api.ICloudStepTask
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toGzip
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Description :  file data 加工
 **/
internal class FileHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat? = null
) : ICloudStepTask<SourceDownRet, String> {

    private var isInitializing = AtomicBoolean(false)
    private val configItem by lazy {
        data.updateConfig!!
    }
    private val logic by lazy { FileLogic(this) }

    override fun configId(): String {
        return configItem.configId
    }

    fun enqueue(callback: Callback<String>) {
        logic.enqueue(callback)
    }

    fun execute(): String {
        return logic.execute()
    }

    /**
     * The path is returned whether or not the file was produced, so callers must check that it
     * exists.
     */
    override fun process(): String {
        var decompress = decompress(data)
        onConfigure(decompress)
        return decompress.absolutePath
    }

    private fun configName(): String {
        return dirConfig.filePath(
            configItem.configId,
            configItem.configVersion,
            2
        )
    }

    private fun decompress(inData: SourceDownRet): File {
        val fileName = configName()
        val configFile = File(fileName)
        // With invalid data, the existing configFile is returned untouched.
        if (inData.isDataValid()) run {
            stat?.setStep(2)
            val cSet = isInitializing.compareAndSet(false, true)

            if (!cSet && configFile.exists()) {
                File(inData.tempConfigFile!!).let {
                    if (it.exists()) it.delete()
                }
                return configFile
            }
            try {
                // Null or empty content means the temp file holds gzip data; otherwise the file is
                // copied byte for byte. Example: content of length 0 takes the gzip branch.
                if (null == configItem.content || configItem.content!!.length == 0) {
                    configFile.toSink().toBuffer().use { outBuffer ->
                        File(inData.tempConfigFile!!).toSource().toGzip().use { inSource ->
                            outBuffer.writeAll(inSource)
                            outBuffer.flush()
                        }
                    }
                } else {
                    configFile.toSink().toBuffer().use { outBuffer ->
                        File(inData.tempConfigFile!!).toSource().use { inSource ->
                            outBuffer.writeAll(inSource)
                            outBuffer.flush()
                        }
                    }
                }
                // The temp file is deleted only after a successful copy.
                File(inData.tempConfigFile!!).delete()
                return configFile
            } catch (e: Exception) {
                stat?.onException(e)
                // Partly written output is removed, so onConfigure then finds no file and records
                // no further steps.
                configFile.delete()
            }

        }
        return configFile
    }

    private fun onConfigure(confFile: File) {
        if (confFile.exists()) {
            stat?.setStep(3)
            try {
                confFile.setWritable(true)
                isInitializing.set(false)
                // Step 4 with the path is recorded only when the file can be read.
                if (confFile.canRead()) {
                    stat?.setStep(4, configName())
                }

            } catch (e: SQLException) {
                stat?.onException(e)
            }

        }
    }


}
