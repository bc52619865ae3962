/*
 * Turns a config item whose content comes inline into a file on disk for the next step. process
 * writes the content bytes to a temporary file, zips it through ZipUtility into a second path, and
 * returns that path with a ConfigData built from the item's fields. execute hands the run to a
 * ContentLogic created lazily around this task. checkAndCopyFile parses a signed header from a
 * downloaded file and checks the signature with publicKey; on success it writes the payload to a
 * temp_config path and removes the source. Progress and failures go to the optional TaskStat.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.util.Log
import com.accountbase.AccountLogger
import com.heytap.nearx.tangramconfig.api.ICloudStepTask
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.ZipUtility
import security.SignatureVerifier
import okio.ByteString
import java.io.Closeable
import java.io.File

/**
 * Description : content 数据处理 TASK
 **/
internal class ContentHandleCloudTask(
    private val dirConfig: DirConfig,
    private val stat: TaskStat? = null,
    private val configItem: UpdateConfigItem,
    private val publicKey: String = ""
) : ICloudStepTask<UpdateConfigItem, SourceDownRet> {
    /**
     * Built on the first call to execute, so a task used only through process never creates it.
     */
    private val logic by lazy { ContentLogic(this) }

    /**
     * Uses config_code as the task id; a null code becomes the text "null" rather than throwing.
     */
    override fun configId(): String {
        return configItem.config_code.toString()
    }

    /**
     * Any null among content, config_code, type, version or config_version throws
     * NullPointerException through !!. Because of that, the empty-string fallback for content
     * below is never reached.
     */
    override fun process(): SourceDownRet {
        val file = writeToFile(configItem.content!!)
        return SourceDownRet(
            file.first,
            file.second,
            ConfigData(
                configItem.config_code!!,
                configItem.type!!,
                configItem.version!!,
                configItem.config_version!!,
                configItem.content?.toString() ?: ""
            )
        )
    }

    fun execute(): SourceDownRet {
        return logic.execute()
    }

    /**
     * Returns (true, new path) only when filePath is non-null, the header parses and the signature
     * verifies. A null path, a failed check or any exception gives (false, null).
     */
    private fun checkAndCopyFile(filePath: String?): Pair<Boolean, String?> {
        if (filePath != null) {
            var readSource: Closeable? = null
            try {
                Log.e("CloudConfig", "checkAndCopyFile Const.STEP_VERIFY : 1")
                stat?.setStep(1)
                val buffer = File(filePath).toSource().toBuffer()
                readSource = buffer
                Log.e("CloudConfig", "checkAndCopyFile Const.STEP_VERIFY : 000")
                // The header is read strictly in this order: two shorts, the content length, the
                // signature length and signature, an int and a byte. Everything after the key
                // bytes is the property payload.
                buffer.readShort()  //read file head
                buffer.readShort()   //read tlv flag
                val propertyLength = buffer.readInt()   //read content.length
                val signatureLength = buffer.readShort()  //read signatur.length
                buffer.readByteArray(signatureLength.toLong())  // sign
                val aesKeyLength = buffer.readInt()  //read version
                buffer.readByte()  //read encryption type
                // Subtracts what was read after the length field before the key bytes: 2 for the
                // signature-length short, the signature itself, and 5 for the int and the byte.
                // Example: propertyLength 300 with a 256-byte signature leaves 300 - 2 - 256 - 5 =
                // 37 key bytes.
                val encryptedKeyValue = buffer.readByteArray((propertyLength - 2 - signatureLength - 5).toLong())
                val propertyObject = buffer.readByteArray()
                // Closed here on the success path; the catch closes readSource when parsing fails
                // partway through.
                buffer.close()   // close  readBuffer
                Log.e("CloudConfig", "checkAndCopyFile Const.STEP_VERIFY : 111")

                // The payload is written out only if it verifies against the key bytes under
                // publicKey.
                if (SignatureVerifier.verify(this.publicKey, propertyObject, encryptedKeyValue)) {
                    Log.e("CloudConfig", "checkAndCopyFile Const.STEP_VERIFY : 222")
                    // The int read as aesKeyLength is passed as the second path argument, so it
                    // decides the output file name.
                    val configFileName = dirConfig.filePath(configId(), aesKeyLength, 0, "temp_config")
                    Log.e("CloudConfig", "checkAndCopyFile configFileName : $configFileName")
                    val outConfigBuffer = File(configFileName).toSink().toBuffer()   //构建从《configName 1_0_2 到 obj temp_config 的 ”管道“
                    outConfigBuffer.write(propertyObject)   // write property to buffer
                    outConfigBuffer.flush()
                    outConfigBuffer.close()
                    // The source file is deleted only after the copy has been flushed and closed.
                    File(filePath).delete()
                    Log.e("CloudConfig", "checkAndCopyFile 111 configFileName : $configFileName")
                    return Pair(true, configFileName)
                }

                // -101 marks a failed signature check. The exception path reports the error
                // without changing the step.
                stat?.setStep(-101)
                stat?.onException(
                    IllegalArgumentException(
                        "\u914d\u7f6e\u9879\u6587\u4ef6\u5934\u90e8\u7b7e\u540d\u6821\u9a8c\u5931\u8d25....\u8bf7\u68c0\u67e5\u4e0b\u8f7d\u914d\u7f6e\u9879\u6587\u4ef6\u662f\u5426\u6b63\u5e38"
                    )
                )
                return Pair(false, null)
            } catch (e: Exception) {
                // runCatching keeps a failing close from hiding the original exception.
                runCatching { readSource?.close() }
                AccountLogger.logError(e, StringBuilder("checkAndCopyFile Exception : "), "CloudConfig")
                stat?.onException(e)
            }
        }
        return Pair(false, null)
    }

    fun writeByteStringToFile(byteString: ByteString, filePath: String) {
        File(filePath).toSink().toBuffer().use { sink ->
            sink.write(byteString)
        }
    }

    /**
     * Both paths are built from config_code, version and 0 and differ only in the last argument; a
     * null code or version throws.
     */
    internal fun writeToFile(content: ByteString): Pair<Boolean, String> {
        val tempUnFileName = dirConfig.filePath(
            configItem.config_code!!,
            configItem.version!!,
            0,
            "temp_un_file"
        )
        val configFileName = dirConfig.filePath(
            configItem.config_code!!,
            configItem.version!!,
            0,
            "temp_file"
        )
        Log.e("CloudConfig", "writeToFile configFileName : $configFileName")
        Log.e("CloudConfig", "writeToFile content : $content")
        Log.e("CloudConfig", "writeToFile content.toByteArray() : " + content.toByteArray())
        // use closes the sink even if the write throws, so the file is complete before zipping
        // reads it.
        File(tempUnFileName).toSink().toBuffer().use {
            it.write(content)
        }
        val unCompressFile = File(tempUnFileName)
        unCompressFile.let { ZipUtility.zipFile(unCompressFile, configFileName) }
        // After this, only the zipped copy remains.
        if (unCompressFile.exists()) {
            unCompressFile.delete()
        }
        val zipFile = File(configFileName)
        if (zipFile.exists()) {
            val fileExists = zipFile.exists()
            Log.e("CloudConfig", "checkAndCopyFile $fileExists")
        }
        // The flag is true on every return; a failed write or zip shows up as an exception
        // instead.
        return Pair(true, configFileName)
    }
}
