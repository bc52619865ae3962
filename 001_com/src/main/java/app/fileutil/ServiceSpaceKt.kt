package app.fileutil

import android.app.Application
import com.garsatia.server.common.utils.FileUtils
import java.io.File

object ServiceSpaceKt {
    @JvmStatic
    fun deleteServiceSpace(context: Application, serviceId: String, paceName: String): Boolean {
        // The path is filesDir/paceName/safe(serviceId); serviceId goes through toSafeName before
        // joining.
        val servicePath = "${context.filesDir}${File.separator}${paceName}${File.separator}${FileUtils.toSafeName(serviceId)}"
        return FileUtilsKt.deleteByPath(servicePath)
    }
}
