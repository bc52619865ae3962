package upkbackup

import com.garsatia.server.common.utils.ParamListUtils
import com.garsatia.server.setting.backup.BackupFactory
import com.garsatia.server.setting.backup.UpkFileFactoryBackUpUpkFileClosure
import com.garsatia.server.setting.backup.beanToParamListJson
import com.oplus.ums.common.logger.LogUtils2
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * The backup file [fileName] of the downloaded service packages (UPK): backup lists the packages'
 * paths of the cached seedling services; restore reports whether the listed packages are on disk.
 */
class UpkFileFactory(private val fileName: String) : BackupFactory() {

    @Throws(InterruptedException::class)
    override fun backup(): String? {
        val upkPaths = mutableListOf<String>()
        runBlocking { UpkFileFactoryBackUpUpkFileClosure(upkPaths).invoke(this) }
        val existing = upkPaths.filter { it.isNotBlank() && File(it).exists() }
        LogUtils2.i(TAG, "onBackup $fileName upk files ${existing.size} of ${upkPaths.size}")
        return if (existing.isEmpty()) "" else beanToParamListJson<String>(existing)
    }

    override fun restore(content: String): Boolean {
        val paths = ParamListUtils.parseList(String::class.java, content) ?: return false
        val missing = paths.filterNot { File(it).exists() }
        LogUtils2.i(TAG, "onRestore $fileName upk files ${paths.size}, missing $missing")
        return missing.isEmpty()
    }

    private companion object {
        private const val TAG = "UpkMoveFile"
    }
}
