/*
 * Resolves a brand's icon to a local file. A cached copy under the app's overview/icon directory
 * is reused when the stored cloud URL still matches the subdomain table; otherwise the icon is
 * downloaded through the lazily created SeedlingApi and the new path is recorded in the brand icon
 * table. getBrandIcon drives the flow: it reads both DAOs, then blocks on a coroutine that calls
 * getLocalIconFile, which calls downloadCloudFile and streams the body to disk. Failures come back
 * as null, or as a ResultEntity with code -1, rather than as exceptions. cursorToJsonArray
 * separately turns a brand query cursor into a JSON array of enabled rows.
 */
package com.garsatia.server.content.servicecore.utils

import android.database.Cursor
import context.AppContextHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.connect.ploy.http.SeedlingApi
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubDomainDao
import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity
import executor.ExecutorProvider
import app.fileutil.FileUtilsKt.deleteFile
import com.garsatia.server.network.ApiService
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody

object CloudSettingUtils {

    /**
     * Fixed once, when the object is first loaded from the application context; every icon path
     * below is built under this directory, which ends in a separator.
     */
    val iconDirPath = AppContextHolder.instance.getContext().filesDir.toString() + "${File.separator}overview${File.separator}icon${File.separator}"

    /**
     * The API client is built on first use by downloadCloudFile, not when the object loads.
     */
    val seedlingApiLazy = lazy<SeedlingApi> {
        ApiService.createSeedlingApi()
    }

    suspend fun getLocalIconFile(cloudUrl: String, localPath: String, fileName: String): File? {
        // Parent directories and an empty target file are created before any request, so a failed
        // download leaves a file that deleteFile below removes.
        val file = File(localPath, fileName)
        file.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }

        if (!file.exists()) {
            // If the empty file cannot be created, null is returned before any network request is
            // made.
            runCatching { file.createNewFile() }.exceptionOrNull()?.let {
                LogUtil.info("DownloadBrandIconUtils", "createNewFile error msg:${it.message}")
                return null
            }
        }

        // Only a result whose code is not -1 and whose data is non-null is written; every other
        // outcome falls through to deleteFile and returns null.
        downloadCloudFile(cloudUrl).run {
            val body = data
            if (code != -1 && body != null) {
                LogUtil.info("DownloadBrandIconUtils", "save to file")
                FileOutputStream(file).use { outputStream ->
                    var inputStream: InputStream? = null
                    try {
                        inputStream = body.byteStream()
                        // Copies in 8 KB chunks until read returns -1; a read of 0 bytes is
                        // written as nothing and the loop goes on.
                        val buffer = ByteArray(1024 * 8)
                        var bytesRead = inputStream.read(buffer)
                        while (bytesRead >= 0) {
                            outputStream.write(buffer, 0, bytesRead)
                            bytesRead = inputStream.read(buffer)
                        }
                        LogUtil.info("DownloadBrandIconUtils", "save to file success")
                        // Returning here still runs the finally block, which closes both streams.
                        return file
                    } catch (e: Exception) {
                        // After a stream exception the loop stops and the partly written file is
                        // deleted below.
                        LogUtil.info("DownloadBrandIconUtils", "save cloud icon to local exception:${e.message}")
                    } finally {
                        inputStream?.close()
                        outputStream.close()
                    }
                }
            }

            deleteFile(file)
        }
        return null
    }

    @Suppress("ReturnCount")
    @JvmStatic
    suspend fun downloadCloudFile(cloudUrl: String): ResultEntity<ResponseBody?> {
        val seedlingApi by seedlingApiLazy
        // Any exception from the request is logged and turned into code -1 instead of being
        // propagated.
        val response = runCatching { seedlingApi.downloadUpk(cloudUrl) }.getOrElse {
            LogUtil.info("DownloadBrandIconUtils", "down load icon error msg:${it.message}")
            return ResultEntity(null, code = -1)
        }
        if (!response.isSuccessful) {
            return ResultEntity(null, code = -1)
        }
        // A successful response with no body gives a ResultEntity with no data and no explicit
        // code; getLocalIconFile still rejects it because data is null.
        val body = response.body() ?: return ResultEntity(null)
        return if (response.isSuccessful) {
            LogUtil.info("DownloadBrandIconUtils", "down load icon success")
            ResultEntity(body)
        } else {
            ResultEntity(null, code = -1)
        }
    }

    /**
     * Blocks the calling thread until the download finishes, then writes the new row to
     * brandIconDao.
     */
    @JvmStatic
    internal fun getBrandIcon(subdomainDao: SubDomainDao, brandIconDao: BrandIconDao, brandCode: String): File? {
        if (brandCode.isBlank()) {
            LogUtil.warn("CloudSettingProvider", "brandCode is empty")
            return null
        }

        // Both URLs come from the stored brand icon row; either may be null when brandCode has no
        // row.
        var cloudUrl = brandIconDao.findCloudUrl(brandCode)
        val localUrl = brandIconDao.findLocalUrl(brandCode)

        // cloudUrl为本地图标标记时，直接取localUrl作为路径
        if (cloudUrl == "flag_export_local_png") {
            LogUtil.debug("DownloadBrandIconUtils") {
                "special value flag icon local url is localUrl:$localUrl"
            }
            return localUrl?.let { File(it) }
        }

        // case 1: 从subdomain表中获取domain
        val domain = subdomainDao.findBrandIcon(brandCode) ?: return null

        // 从domain和cloudUrl中截取图标文件名
        val domainFileName = domain.substring(domain.lastIndexOf("/") + 1)
        // With no stored cloud URL the name is a single space, which isNotBlank below rejects, so
        // no file is deleted.
        val localFileName = if (cloudUrl.isNullOrBlank()) {
            " "
        } else {
            cloudUrl.substring(cloudUrl.lastIndexOf("/") + 1)
        }
        // For a domain ending in a/b/logo.png, domainFileName is logo.png and the icon is
        // iconDirPath plus logo.png; a domain with no slash gives lastIndexOf -1, plus 1 is 0, so
        // the whole string becomes the name.
        val domainIcon = File(iconDirPath, domainFileName)
        val localIcon = File(iconDirPath, localFileName)

        LogUtil.debug("DownloadBrandIconUtils") {
            "domainIcon:${domainIcon}"
        }

        // Reuse the cached file only when a local URL is stored, the saved cloud URL equals the
        // current domain, and the file is non-empty; a zero-length file from a failed write forces
        // a new download.
        if (
            !localUrl.isNullOrBlank() &&
            domainIcon.exists() &&
            cloudUrl == domain &&
            domainIcon.length() > 0
        ) {
            LogUtil.debug("CloudSettingProvider") {
                "local icon is exist and is match of domain"
            }
            return domainIcon
        }

        // Runs only after the cache check fails; when both file names are equal this also removes
        // the domain icon before it is downloaded again.
        if (localFileName.isNotBlank() && localIcon.exists()) {
            localIcon.delete()
            LogUtil.info("DownloadBrandIconUtils", "delete local file success!")
        }

        // The domain becomes the stored cloud URL, so the next call passes the cloudUrl == domain
        // check.
        cloudUrl = domain

        // 下载云端icon, 图标名为domainFileName
        var iconFile: File? = null
        // runBlocking waits for the launched child on the govern dispatcher, so iconFile is set
        // before it is read below while this method stays non-suspending.
        runBlocking {
            launch(ExecutorProvider.governDefaultDispatcher()) {
                iconFile = getLocalIconFile(cloudUrl, iconDirPath, domainFileName)
            }
        }
        if (iconFile == null) {
            return null
        }
        LogUtil.debug("DownloadBrandIconUtils") {
            "save brand icon entity"
        }
        // The row stores the domain as cloud URL and the downloaded path as local URL; it is only
        // written after a successful download.
        val entity = BrandIconEntity(brandCode, cloudUrl, iconFile?.path)

        brandIconDao.insert(entity)

        return iconFile
    }

    @JvmStatic
    fun cursorToJsonArray(cursor: Cursor, enable: Int): JsonArray {
        val result = JsonArray()
        // An empty cursor gives an empty array before any column is read.
        if (!cursor.moveToFirst()) {
            return result
        }
        while (true) {
            // 使用getColumnIndex获取需要查询的列
            val brandCodeIndex = cursor.getColumnIndex("brand_code")
            val brandNameIndex = cursor.getColumnIndex("brand_name")
            val brandIconIndex = cursor.getColumnIndex("brand_icon")
            val domainIndex = cursor.getColumnIndex("domain")
            val supportTypeIndex = cursor.getColumnIndex("support_type")
            val brandSwitchIndex = cursor.getColumnIndex("brand_switch")
            val appTypeIndex = cursor.getColumnIndex("appType")
            val appPkgIndex = cursor.getColumnIndex("appPkg")
            val appInstallIndex = cursor.getColumnIndex("appInstall")
            val typeFlagNumber = cursor.getInt(cursor.getColumnIndex("type_flag"))
            val enableValue = cursor.getInt(cursor.getColumnIndex("subdomain_enable"))
            val brandCode = cursor.getString(brandCodeIndex)
            val brandName = cursor.getString(brandNameIndex)
            val brandIcon = cursor.getString(brandIconIndex)
            val domain = cursor.getString(domainIndex)
            val supportType = cursor.getInt(supportTypeIndex)
            val brandSwitch = cursor.getInt(brandSwitchIndex)
            val appType = cursor.getInt(appTypeIndex)
            val appPkg = cursor.getString(appPkgIndex)
            val appInstall = cursor.getInt(appInstallIndex)
            // Only rows with type_flag 1 and subdomain_enable 1 are added, though every row is
            // logged; null strings become empty, and the enable property carries the caller's
            // argument, not the row's value.
            if (typeFlagNumber == 1 && enableValue == 1) {
                val item = JsonObject()
                item.addProperty("brandCode", brandCode ?: "")
                item.addProperty("brandName", brandName ?: "")
                item.addProperty("brandIcon", brandIcon ?: "")
                item.addProperty("domain", domain ?: "")
                item.addProperty("supportType", supportType)
                item.addProperty("brandSwitch", brandSwitch)
                item.addProperty("enable", enable)
                item.addProperty("appInstall", appInstall)
                item.addProperty("appPkg", appPkg ?: "")
                item.addProperty("appType", appType)
                result.add(item)
            }
            LogUtil.debug("DownloadBrandIconUtils") {
                "brand name:$brandName, brandCode:$brandCode"
            }
            // A false moveToNext ends the loop once the last row has been handled.
            if (!cursor.moveToNext()) {
                break
            }
        }
        return result
    }
}
