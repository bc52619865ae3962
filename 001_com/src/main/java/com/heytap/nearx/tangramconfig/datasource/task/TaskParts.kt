// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.api.Callback
import com.heytap.nearx.tangramconfig.api.ICloudStepTask
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toGzip
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.stat.TaskStat
import okio.Buffer
import okio.BufferedSource
import security.SignatureVerifier
import java.io.File
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/** A verified config package on the device: its temp file and what it holds. */
class SourceDownRet(
    val isSuccess: Boolean,
    var tempConfigFile: String?,
    val updateConfig: ConfigData?
) {
    val isDataValid: Boolean
        @JvmName("dataValid") get() = isDataValid()

    /**
     * True only when isSuccess is set, tempConfigFile is non-empty and updateConfig is present.
     * The early returns of the source tasks carry data but no path, so they are never valid.
     */
    fun isDataValid(): Boolean = isSuccess && !tempConfigFile.isNullOrEmpty() && updateConfig != null

    override fun toString(): String = "SourceDownRet(isSuccess=$isSuccess, tempConfigFile=$tempConfigFile, updateConfig=$updateConfig)"
}

/**
 * A signed config package: head, flag, header length, config code, version, type, signature
 * (EC, over the content) and the content (gzip).
 */
internal class ConfigPackage(val configCode: String, val version: Int, val type: Int, val signature: ByteArray, val content: ByteArray) {
    /**
     * Checks the signature against the content bytes with the given public key. The code, version
     * and type fields are not passed to the verifier.
     */
    fun verify(publicKey: String): Boolean = SignatureVerifier.verify(publicKey, content, signature)

    companion object {
        // Fields are read strictly in order, and use closes the source afterwards. A stream
        // shorter than its fields makes okio throw EOFException.
        fun read(source: BufferedSource): ConfigPackage = source.use {
            it.readShort()
            it.readShort()
            val packLength = it.readInt()
            val codeLength = it.readShort()
            val code = it.readUtf8(codeLength.toLong())
            val version = it.readInt()
            val type = it.readByte().toInt()
            // The signature length comes from the header length: a header length of 80 with a
            // 6-byte code gives 80 - 2 - 6 - 5 = 67 signature bytes. The rest is content.
            val signature = it.readByteArray((packLength - 2 - codeLength - 5).toLong())
            ConfigPackage(code, version, type, signature, it.readByteArray())
        }
    }
}

/** The config steps that run now, by config code. */
class LogicDispatcher private constructor() {
    /**
     * Counts running steps per config code, since the same config can be in several steps at once.
     */
    private val running = ConcurrentHashMap<String, Int>()

    fun existRunningLogic(configId: String): Boolean = (running[configId] ?: 0) > 0

    /**
     * merge adds 1 atomically, and the finally block undoes it even when block throws. Returning
     * null from computeIfPresent removes the entry, so two runs go 2, then 1, then removed, and
     * existRunningLogic turns false.
     */
    internal fun <T> run(configId: String, block: () -> T): T {
        running.merge(configId, 1, Int::plus)
        try {
            return block()
        } finally {
            running.computeIfPresent(configId) { _, n -> if (n > 1) n - 1 else null }
        }
    }

    companion object {
        val instance = LogicDispatcher()
    }
}

/** Runs a config step now, or on the IO pool with a callback. */
internal open class StepLogic<Out>(private val task: ICloudStepTask<*, Out>) {
    /**
     * Runs on the caller's thread and is counted under the task's config id while it runs.
     */
    fun execute(): Out = LogicDispatcher.instance.run(task.configId()) { task.process() }

    /**
     * Runs on the IO pool. Any throwable from execute, or from onResult itself, is passed to
     * onFailure.
     */
    fun enqueue(callback: Callback<Out>) = Scheduler.executeIO {
        try {
            callback.onResult(execute())
        } catch (t: Throwable) {
            callback.onFailure(t)
        }
    }
}

/**
 * Each subclass only fixes the step's output: a SourceDownRet, a Boolean-String pair, or a path.
 */
internal class ContentLogic(task: ContentHandleCloudTask) : StepLogic<SourceDownRet>(task)
internal class DatabaseLogic(task: DatabaseHandleCloudTask) : StepLogic<Pair<Boolean, String>>(task)
internal class FileLogic(task: FileHandleCloudTask) : StepLogic<String>(task)

/** Reads a package of the app's own (asset or hard-coded) configs, once per config version. */
internal class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val input: InputStream,
    private val publicKey: String,
    private val trace: (String) -> ConfigTrace
) {
    fun execute(): SourceDownRet {
        // The whole stream is read into memory and closed before anything is checked.
        val pack = input.use { ConfigPackage.read(Buffer().readFrom(it)) }
        val data = ConfigData(pack.configCode, pack.type, pack.version)
        // The package is skipped when this version was already handled or the stored version is
        // not older. Stored 5 with package 5 returns unsuccessful, while package 6 goes on.
        if (dirConfig.isAssetsHandled(pack.configCode, pack.version) || dirConfig.configVersion(pack.configCode, 0) >= pack.version) {
            return SourceDownRet(false, null, data)
        }
        if (!pack.verify(publicKey)) {
            trace(pack.configCode).currStep = -101
            return SourceDownRet(false, null, data)
        }
        // The verified content is written to a temp_local path keyed by the package's code and
        // version. toSink makes any missing parent directories.
        val path = dirConfig.filePath(pack.configCode, pack.version, 0, "temp_local")
        File(path).toSink().toBuffer().use { it.write(pack.content) }
        // The package is marked as handled only after the file is written, so a failed write
        // leaves it to be read again.
        dirConfig.markAssetsHandled(pack.configCode, pack.version)
        return SourceDownRet(true, path, data)
    }
}

/** Downloads a config package from the server's URL and verifies it. */
internal class NetSourceDownCloudTask(
    private val dirConfig: DirConfig,
    private val httpClient: ICloudHttpClient,
    private val stat: TaskStat?,
    private val configItem: UpdateConfigItem,
    private val publicKey: String,
    private val timeout: Int
) {
    fun execute(): SourceDownRet {
        // A null type, version or config_version from the server becomes 0 here.
        val data = ConfigData(configItem.config_code, configItem.type ?: 0, configItem.version ?: 0, configItem.config_version ?: 0)
        val url = configItem.url
        if (url.isNullOrEmpty()) {
            stat?.onException(IllegalStateException("no download url for ${configItem.config_code}"))
            return SourceDownRet(false, null, data)
        }
        val response = httpClient.sendRequest(IRequest.Builder().url(url).setTimeOut(timeout, timeout, -1).build())
        val body = response.body()
        if (!response.isSuccess || body == null) {
            stat?.onException(IllegalStateException("download of ${configItem.config_code} failed: ${response.code} ${response.message}"))
            return SourceDownRet(false, null, data)
        }
        stat?.setStep(1)
        val pack = ConfigPackage.read(Buffer().write(body))
        if (!pack.verify(publicKey)) {
            stat?.setStep(-101)
            stat?.onException(IllegalArgumentException("signature of ${configItem.config_code} does not verify"))
            return SourceDownRet(false, null, data)
        }
        val path = dirConfig.filePath(configItem.config_code, data.configVersion, 0, "temp_config")
        File(path).toSink().toBuffer().use { it.write(pack.content) }
        return SourceDownRet(true, path, data)
    }
}

/** Unpacks a plug-in config (a gzip of a zip) into its directory. */
internal class PluginFileHandlerCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat? = null
) {
    fun execute(): String {
        // updateConfig must be non-null. This line is outside the try, so a missing one throws
        // without being recorded on stat.
        val config = data.updateConfig!!
        val dir = File(dirConfig.filePath(config.configId, config.configVersion, 3))
        try {
            stat?.setStep(2)
            dir.mkdirs()
            val temp = File(data.tempConfigFile!!)
            ZipInputStream(temp.toSource().toGzip().toBuffer().inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(dir, entry.name)
                    // An entry whose resolved path leaves the config directory, such as "../x",
                    // stops the whole unpack with a SecurityException.
                    if (!out.canonicalPath.startsWith(dir.canonicalPath)) throw SecurityException("bad entry ${entry.name}")
                    if (entry.isDirectory) out.mkdirs() else {
                        // Parents are made for each file, since an entry may come before its
                        // directory entry.
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
            // The temp file is deleted only after every entry is written. On failure it stays, and
            // the exception is recorded and rethrown.
            temp.delete()
            stat?.setStep(3)
            stat?.setStep(4, dir.absolutePath)
        } catch (e: Exception) {
            stat?.onException(e)
            throw e
        }
        return dir.absolutePath
    }
}
