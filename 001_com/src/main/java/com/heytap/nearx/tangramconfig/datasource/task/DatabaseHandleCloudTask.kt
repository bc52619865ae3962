/*
 * Turns a downloaded gzip config into a SQLite database file and checks that it opens. process
 * gunzips the temporary file from SourceDownRet to the path DirConfig builds from the config's id,
 * version and type. It then opens that file read-only and reports (opened, path). isInitializing
 * is set when decompression starts and cleared once the database opens, so a repeat run on the
 * same instance reuses an existing file instead of rewriting it. execute and enqueue pass the run
 * to a lazily created DatabaseLogic; steps 2 to 4 are recorded on the optional TaskStat.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.database.sqlite.SQLiteDatabase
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
 * Description :  DB 处理
 **/
internal class DatabaseHandleCloudTask(
    private val dirConfig: DirConfig,
    private val data: SourceDownRet,
    private val stat: TaskStat? = null
) : ICloudStepTask<SourceDownRet, Pair<Boolean, String>> {

    private var isInitializing = AtomicBoolean(false)
    /**
     * Resolved on first use; a SourceDownRet without updateConfig throws here.
     */
    private val configItem by lazy{
        data.updateConfig!!
    }
    private val logic by lazy { DatabaseLogic(this) }

    override fun configId(): String {
        return configItem.configId
    }

    fun enqueue(callback: Callback<Pair<Boolean, String>>) {
        logic.enqueue(callback)
    }

    fun execute(): Pair<Boolean, String> {
        return logic.execute()
    }

    /**
     * The path is returned even when decompression or the open check failed, so callers must test
     * the Boolean.
     */
    override fun process(): Pair<Boolean, String> {
        val respDatabaseFile = decompress(data)
        val insertSuccess = respDatabaseFile?.let { onConfigure(it) } ?: false
        return Pair(insertSuccess, databasePath())
    }

    private fun databasePath(): String {
        return dirConfig.filePath(
            configItem.configId,
            configItem.configVersion,
            configItem.configType
        )
    }

    private fun decompress(inData: SourceDownRet): File? {
        // Invalid input skips all work and yields null, which makes process return false.
        if (inData.isDataValid()) run {
            stat?.setStep(2)

            val cSet = isInitializing.compareAndSet(false, true)
            val dbPath = databasePath()
            val dbFile = File(dbPath)
            // Example: the first run sets the flag (cSet true) and decompresses. A later run
            // before the flag is cleared gets cSet false and, if the file exists, only discards
            // the new temp file.
            if (!cSet && dbFile.exists()) {
                File(inData.tempConfigFile!!).let {
                    if (it.exists()) it.delete()
                }
                return dbFile
            }
            // Creates any missing parent directories so the sink can open the file.
            dbFile.parentFile?.apply {
                if (!this.exists()) this.mkdirs()
            }
            try {
                dbFile.toSink().toBuffer().use { outBuffer ->
                    File(inData.tempConfigFile!!).toSource().toGzip().use { inSource ->
                        outBuffer.writeAll(inSource)
                        outBuffer.flush()
                    }
                }
                // The temp file is removed only after the copy succeeds. On an exception it stays
                // in place and null is returned.
                File(inData.tempConfigFile!!).delete()
                return dbFile
            } catch (e: Exception) {
                stat?.onException(e)
            }
        }
        return null
    }

    private fun onConfigure(databaseFile: File): Boolean {
        if (databaseFile.exists()) {
            stat?.setStep(3)
            var result = false
            try {
                databaseFile.setWritable(true)
                // Opening read-only only checks that the file is a usable database; it is closed
                // right after.
                var dataBase = SQLiteDatabase.openDatabase(
                    databaseFile.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                isInitializing.set(false)
                if (dataBase.isOpen) {
                    dataBase.close()
                    stat?.setStep(4, databasePath())
                    result = true
                }
                return result
            } catch (e: SQLException) {
                stat?.onException(e)
            } catch (e: android.database.SQLException) {
                stat?.onException(e)
            }
        }

        return false
    }

}
