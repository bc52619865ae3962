/*
 * Creates and locates per-service directories under the app's internal files directory, laid out
 * as filesDir/spaceName/sha256(serviceId). createSpace makes the parent folder from getBaseDir,
 * then the leaf folder from getSpacePath, and returns the leaf's absolute path whether it was just
 * made or already existed.
 */
package com.oplus.ums.common.servicespace

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.DigestUtils
import java.io.File

object SpaceUtils {

    @JvmStatic
    fun createSpace(context: Context, serviceId: String, spaceName: String): String {
        LogUtils2.log(10, "BaseSpaceUtils", "createSpace  serviceId = $serviceId, spaceName = $spaceName")
        val dir = File(getBaseDir(context, spaceName))
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // The service id is hashed, so the same id always maps to the same folder name and the raw
        // id never appears in the path.
        val targetFilePath = getSpacePath(context, serviceId, spaceName)
        val targetFile = File(targetFilePath)
        if (targetFile.exists()) {
            return targetFile.absolutePath
        }
        targetFile.mkdirs()
        LogUtils2.log(10, "BaseSpaceUtils", "path = ${targetFile.absolutePath}")
        return targetFile.absolutePath
    }

    @JvmStatic
    fun getSpacePath(context: Context, serviceId: String, spaceName: String): String {
        return getBaseDir(context, spaceName) + File.separator + DigestUtils.sha256(serviceId)
    }

    @JvmStatic
    fun getBaseDir(context: Context, spaceName: String): String {
        return context.filesDir.toString() + File.separator + spaceName
    }
}
