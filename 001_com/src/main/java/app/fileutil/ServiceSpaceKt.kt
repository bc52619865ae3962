/*
 * Deletes one service's storage directory under the app files area, returning deleteByPath's
 * result, so an already-absent directory counts as success.
 */
package app.fileutil

import android.app.Application
import com.oplus.ums.common.utils.DigestUtils
import java.io.File

object ServiceSpaceKt {
    @JvmStatic
    fun deleteServiceSpace(context: Application, serviceId: String, paceName: String): Boolean {
        // The path is filesDir/paceName/safe(serviceId); serviceId goes through sha256 before
        // joining.
        val servicePath = "${context.filesDir}${File.separator}${paceName}${File.separator}${DigestUtils.sha256(serviceId)}"
        return FileUtilsKt.deleteByPath(servicePath)
    }
}
