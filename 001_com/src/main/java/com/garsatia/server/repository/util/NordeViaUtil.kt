/*
 * Builds display records for a list of services by filtering them, merging each with its stored
 * cloud row, its config JSON and a cached privilege list, and loading its icon and localized name
 * from the service's zip package. queryNordeViaEntities drives the flow: it narrows the input
 * through filterServiceInfos, then calls getServiceResMap and parseSwitchStatus for each survivor.
 * getServiceResMap relies on getIconBaseName, getServiceDirPath, isInsideDir and
 * readZipFileContent to read the zip. The cloud store must be initialized before its DAO is
 * fetched, which both queryNordeViaEntities and updatePrivilegeStatus do first.
 * updatePrivilegeStatus writes privilege flags back into the same cloud table.
 */
package com.garsatia.server.repository.util

import android.text.TextUtils
import androidx.core.content.FileProvider
import app.fileutil.IoUtils
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.DeviceUtils
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PrivilegeChecker
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.support.ServiceIdResolver
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import app.service.entity.ServiceEntity
import fileutils.FileDeleteUtils
import fileutils.FileReadUtils
import fileutils.FileWriteUtils
import app.prefs.SharedPrefs
import app.repository.dao.RepoInfoRepository
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.json.JSONException
import org.json.JSONObject

object NordeViaUtil {
    private const val TAG = "NordeViaUtil"

    /**
     * Synchronized on the singleton object, so concurrent calls run one at a time. Returns an
     * empty list for restricted users; otherwise it returns one entity per permitted input, in
     * input order.
     */
    @JvmStatic
    @Synchronized
    fun queryNordeViaEntities(list: List<ServiceEntity>): List<NordeViaEntity> {
        if (AccessUtil.isRestricted()) {
            LogUtils2.d(TAG) { "Restricted user." }
            return emptyList()
        }
        val permittedEntityList: MutableList<ServiceEntity> = ArrayList()
        // Only services whose stored info has category 2 or support type 1 go on to the device and
        // user filters; ids with no stored info drop out here.
        val serviceInfos = ServiceIdResolver().serviceInfoDao.getServicesByIds(ArrayList(list.map { it.serviceId }))
            .filterTo(ArrayList<ServiceInfo>()) { it.serviceCategory == 2 || it.supportType == 1 }
        val diffServices = filterServiceInfos(serviceInfos).map { it.serviceId }
        // serviceList是通过过滤的服务
        val serviceList = list.filter {
            diffServices.contains(it.serviceId)
        }
        permittedEntityList.addAll(serviceList)
        LogUtils2.d(TAG) {
            "[servicesInfo] :$list \n[diffServiceIds] : $diffServices\n[filterServiceInfo] : $permittedEntityList"
        }
        // The store has to be initialized before nordeViaDao() is called.
        CloudEntityStore.init()
        val cloudDao = CloudEntityStore.nordeViaDao()
        val dbNordeViaEntityMap =
            cloudDao.findByIds(ArrayList(permittedEntityList.map { it.serviceId }))?.associateBy { it.serviceId }
        val privilegeList = getPrivilegeServiceString()
        val finalEntities: MutableList<NordeViaEntity> = ArrayList<NordeViaEntity>()
        for (serviceEntity in permittedEntityList) {
            // Starts enabled; a privileged service that fails its runtime check drops to 0, and a
            // stored switch value then overrides both.
            var closeEntry = 1
            val dbCloseEntry = dbNordeViaEntityMap?.get(serviceEntity.serviceId)?.closeEntry
            val dbServiceSwitch =
                dbNordeViaEntityMap?.get(serviceEntity.serviceId)?.serviceSwitch
            val dbVersionCode =
                dbNordeViaEntityMap?.get(serviceEntity.serviceId)?.versionCode ?: -1L
            val dbSupportEntry =
                dbNordeViaEntityMap?.get(serviceEntity.serviceId)?.supportEntry ?: -1
            val resMap = getServiceResMap(serviceEntity)
            LogUtils2.d(TAG) { "getServiceResMap ${serviceEntity.serviceId} resMap : $resMap" }
            val icons: String = resMap["icons"] ?: ""
            val name: String = resMap["name"] ?: ""
            // The stored closeEntry becomes the status, defaulting to 0 when there is no row.
            var status = dbCloseEntry ?: 0
            if (PrivilegeChecker.privilegedServiceIds.contains(serviceEntity.serviceId) &&
                PrivilegeChecker.checkPrivilege(
                    AppContextHolder.getApplication(),
                    serviceEntity.serviceId
                ) == false
            ) {
                closeEntry = 0
            }
            if (dbServiceSwitch != null) {
                closeEntry = dbServiceSwitch
            }
            var svcSwitch = 0
            // Config JSON decides the switch only when nothing is stored yet; once a switch is
            // stored, that value wins over the config.
            if (!serviceEntity.configJson.isNullOrEmpty() && dbServiceSwitch == null) {
                svcSwitch = parseSwitchStatus(serviceEntity.configJson)
                LogUtils2.d(TAG) { "${serviceEntity.name} switchStatus : $svcSwitch" }
            } else {
                svcSwitch = closeEntry
            }
            var isPrivileged: Int
            // Ids in the cached privilege list are forced on with status 0 whatever the stored or
            // config values say.
            if (privilegeList.contains(serviceEntity.serviceId)) {
                svcSwitch = 1
                status = 0
                isPrivileged = 1
            } else {
                isPrivileged = 0
            }

            val newVersionCode: Long = serviceEntity.versionCode.toLong()

            val newSupportEntry: Int = serviceEntity.supportEntry

            var versionCode = dbVersionCode
            var supportEntry = dbSupportEntry
            // The stored version and entry are replaced only by a strictly newer version with a
            // positive supportEntry. Example: stored 5 and incoming 7 with supportEntry 2 gives 7
            // and 2, but incoming 7 with supportEntry 0 keeps 5 and the stored entry. With no
            // stored row, both start at -1.
            if (newVersionCode > dbVersionCode && newSupportEntry > 0) {
                versionCode = newVersionCode
                supportEntry = newSupportEntry
            }

            // Only the first card's setting URL is used.
            val settingUrl: String? =
                if (serviceEntity.cards.isNullOrEmpty()) null else serviceEntity.cards?.get(0)?.settingUrlFluid

            finalEntities.add(
                NordeViaEntity(
                    serviceEntity.serviceId, supportEntry, isPrivileged,
                    icons, name, status, svcSwitch, 0, settingUrl,versionCode
                )
            )
        }
        // Second pass: any entity whose id belongs to a stored service with support type 1 and
        // category 8 is flagged as third type. Errors here are caught, so the list built above is
        // still returned.
        try {
            CloudEntityManager.init()
            val thirdTypeServicesInfo = ServiceIdResolver().serviceInfoDao.getAllServices()
            val excludedServiceIds = ArrayList<String>()
            val thirdTypeList = thirdTypeServicesInfo.filter {
                it.supportType == 1 && it.serviceCategory == 8
            }
            val thirdTypeSubList = thirdTypeList.map { it.serviceId }
            if (thirdTypeSubList.isNotEmpty()) {
                excludedServiceIds.addAll(thirdTypeSubList)
                finalEntities.forEach { item ->
                    excludedServiceIds.firstOrNull {
                        TextUtils.equals(it, item.serviceId)
                    }?.let {
                        item.isThirdType = true
                    }
                }
            }
        } catch (e: Throwable) {
            Result.failure<Unit>(e)
        }
        return finalEntities
    }

    @JvmStatic
    private fun getPrivilegeServiceString(): List<String> {
        val privilegeListData = SharedPrefs.getString("privilege_config")
        // The cached preference holds a JSON array of service ids; when the preference is absent
        // the list is empty and no service gets privilege overrides.
        val privilegeList = privilegeListData?.let { JsonUtils.jsonToList(String::class.java, it) } ?: run {
            LogUtils2.i(TAG, "privilege list, no cache")
            emptyList()
        }
        LogUtils2.d(TAG) { "privilegelist, size = ${privilegeList.size}" }
        return privilegeList
    }

    @JvmStatic
    fun parseSwitchStatus(content: String?): Int {
        if (content.isNullOrEmpty()) {
            return 1
        }
        return try {
            val jsonObject = JSONObject(content)
            val identifierObject = jsonObject.getJSONObject("identifier")
            val switchStatus = identifierObject.optString("switch-status", "on")
            switchStatus.lowercase(Locale.ROOT) == "on".lowercase(Locale.ROOT)
        } catch (e: Throwable) {
            CardConfigHelper2.logMessage("parse config json error ", e.message, TAG)
            true
        }.let {
            if (it) 1 else 0
        }

    }

    @JvmStatic
    fun getServiceDirPath(serviceId: String): String {
        // Layout is filesDir/overview/nordevia/<serviceId>/ with a trailing separator, so a file
        // name can be appended directly.
        val overviewPath = AppContextHolder.getApplication().filesDir.absolutePath +
                File.separator + "overview"
        val nordeViaPath = "$overviewPath${File.separator}nordevia"
        return "$nordeViaPath${File.separator}$serviceId${File.separator}"
    }

    /**
     * Returns new lists and never changes the argument. On a pad (device type "2") the pad rule
     * runs first and then the non-system-user rule; on other devices only the non-system-user rule
     * applies.
     */
    @JvmStatic
    fun filterServiceInfos(servicesInfo: ArrayList<ServiceInfo>): List<ServiceInfo> {
        var servicesInfo = servicesInfo
        LogUtils2.d(TAG) { "filterServiceInfos: [serviceInfos]:\n $servicesInfo" }
        // pad设备上，过滤需要过滤的系统应用
        if (DeviceUtils.getDeviceType(AppContextHolder.getApplication()) == "2") {
            val tmpServicesInfo = ArrayList<ServiceInfo>()
            for (service: ServiceInfo in servicesInfo) {
                if (service.isFilterSystemServiceInPad()) {
                    // os低于37时直接移除，否则需isFilterSystemServiceInPadOS16同时为true才移除
                    if (AccessUtil.getSdkLevel() < 37 || service.isFilterSystemServiceInPadOS16()) {
                        continue
                    }
                }
                tmpServicesInfo.add(service)
            }
            servicesInfo = tmpServicesInfo
            // pad非系统用户，过滤需要过滤的系统应用
            if (DeviceUtils.isNonSystemUser(AppContextHolder.getApplication())) {
                servicesInfo =
                    ArrayList(servicesInfo.filterNot { it.isFilterUnSystemUser() })
            }

            val finalDiffServiceIds = servicesInfo.map { it.serviceId }
            ServiceListLogger.logServiceList(
                " is in pad diffServiceIds: ", ArrayList(finalDiffServiceIds), TAG
            )
            return servicesInfo
        }
        // 非系统用户，过滤需要过滤的系统应用
        if (DeviceUtils.isNonSystemUser(AppContextHolder.getApplication())) {
            servicesInfo =
                ArrayList(servicesInfo.filterNot { it.isFilterUnSystemUser() })
            val finalDiffServiceIds = servicesInfo.map { it.serviceId }
            ServiceListLogger.logServiceList(
                " isUnSystemUser diffServiceIds: ", ArrayList(finalDiffServiceIds), TAG
            )
            return servicesInfo
        }
        return servicesInfo
    }

    @JvmStatic
    fun readZipFileContent(zipFile: ZipFile, fileName: String): String {
        var fileContent: String? = null
        var inputStream: InputStream? = null
        try {
            val entry = zipFile.getEntry(fileName)
            if (entry == null) {
                LogUtils2.i("readZipFileContent, no such file:$fileName")
                return fileContent ?: ""
            }
            inputStream = zipFile.getInputStream(entry)
            fileContent = FileReadUtils.readInputStream(inputStream!!)
        } catch (e: IOException) {
            LogUtils2.i("readZipFileContent, wrong:${e.message}")
        } finally {
            IoUtils.closeStream(inputStream)
        }
        return fileContent ?: ""
    }

    @JvmStatic
    fun getServiceResMap(serviceEntity: ServiceEntity): Map<String, String> {
        // Icon references come from the identifier.icons array in config JSON, joined with commas;
        // only the first one is used below.
        val iconContent = serviceEntity.configJson?.let {
            try {
                val icons = JSONObject(it).getJSONObject("identifier").optJSONArray("icons")
                val iconBuilder = StringBuilder("")
                icons?.let { iconArray ->
                    for (i in 0 until iconArray.length()) {
                        iconBuilder.append(iconArray.optString(i))
                        iconBuilder.append(",")
                    }
                }
                iconBuilder.trimEnd().toString()
            } catch (e: JSONException) {
                CardConfigHelper2.logMessage("parse icon catch JSONException, e=", e.message, TAG)
                ""
            }
        }
        var firstIcon = ""
        if (iconContent.isNullOrEmpty()) {
            firstIcon = ""
        } else {
            // The joined string ends with a comma, so the split has a trailing empty element, but
            // index 0 is still the first icon.
            val iconArray = iconContent.split(",")
            if (iconArray.isEmpty()) {
                firstIcon = ""
                LogUtils2.i(TAG, "icon array is empty")
            } else {
                firstIcon = iconArray[0]
                LogUtils2.d(TAG) { "icon: $firstIcon" }
                if (firstIcon.isEmpty()) {
                    firstIcon = ""
                    LogUtils2.i(TAG, "reference is empty")
                }
            }
        }
        CloudEntityManager.init()
        // 1、获取路由表中的path
        val repoInfo =
            RepoInfoRepository().getByVersionAndServiceId(
                serviceEntity.versionCode.toLong(), serviceEntity.serviceId
            ) ?: return emptyMap()
        if (repoInfo.path.isNullOrEmpty()) {
            LogUtils2.w(TAG, "repoInfo path is empty")
            return emptyMap()
        }

        // 2、通过path获取压缩文件
        var oceanMindZipFile: ZipFile? = null
        val zipFilePath = repoInfo.path ?: ""
        if (zipFilePath.isNotEmpty() && zipFilePath.isNotBlank()) {
            try {
                val zipFile = File(zipFilePath)
                oceanMindZipFile = FileDeleteUtils.openZipFile(zipFile)
            } catch (e: IOException) {
                LogUtils2.i("getZipFile by path, e=${e.message}")
            }
        }

        if (oceanMindZipFile == null) {
            LogUtils2.w(TAG, "zip file is null")
            return emptyMap()
        }

        val resMap = mutableMapOf<String, String>()
        // 3、通过zip文件获取 icon
        var iconSubPath = firstIcon
        // A reference like "prefix:img/a.png" becomes "img/a.png"; one without a colon is used as
        // it stands.
        val iconBaseName = getIconBaseName(iconSubPath)
        if (iconBaseName != null) {
            iconSubPath = iconBaseName
        } else {
            LogUtils2.d(TAG) { "Error: Icon path does not contain ':'" }
        }
        LogUtils2.d(TAG) { "get $iconSubPath from zip file" }
        var unzipIOcnUri = ""
        if (iconSubPath.isNotEmpty()) {
            // Icons are read from the zip's assets folder and written into the per-service
            // directory under the same relative path.
            val zipIconPath = "assets/$iconSubPath"
            val serviceDirPath = "${repoInfo.serviceId?.let { getServiceDirPath(it) }}"
            val iconUnzipPath =
                "$serviceDirPath$iconSubPath"
            LogUtils2.d(TAG) { "unzip resPath = $zipIconPath, unzipResPath = $iconUnzipPath" }
            var unzipFile: File? = null
            if (zipIconPath.isNotEmpty() && iconUnzipPath.isNotEmpty()) {
                var inputStream: InputStream? = null
                try {
                    val subZipEntry: ZipEntry? = oceanMindZipFile.getEntry(zipIconPath)
                    if (subZipEntry != null) {
                        val targetFile = File(iconUnzipPath)
                        // Canonical paths resolve ".." segments, so a name such as "../x.png" that
                        // would land outside the service directory is skipped and no icon URI
                        // results.
                        if (!isInsideDir(targetFile, serviceDirPath)) {
                            LogUtils2.w(TAG, "icon path is outside the service directory")
                        } else {
                            inputStream = oceanMindZipFile.getInputStream(subZipEntry)
                            if (inputStream != null) {
                                unzipFile = targetFile
                                FileWriteUtils.writeToFile(unzipFile, inputStream)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // Clearing the file on failure means no URI is built from a partial write.
                    unzipFile = null
                    LogUtils2.e("unzip sub file failure ${e.message}")
                } finally {
                    IoUtils.closeStream(inputStream)
                }
            }
            val cardUri = unzipFile?.let {
                // The URI is built through a FileProvider whose authority is the app package plus
                // ".card.FileProvider", so other processes can read the extracted icon.
                val authority = "${AppContextHolder.getApplication().packageName}.card.FileProvider"
                FileProvider.getUriForFile(
                    AppContextHolder.getApplication(), authority, it
                )
            }
            unzipIOcnUri = cardUri?.let {
                LogUtils2.d(TAG) { "icon uri: $it" }
                it.toString()
            } ?: ""
        }
        resMap["icons"] = unzipIOcnUri

        // 4、通过multiName获取多语言字符串
        val nameStr = serviceEntity.name
        // With no name, the map holds only "icons".
        if (nameStr.isNullOrEmpty()) {
            runCatching { oceanMindZipFile.close() }
            return resMap
        }
        val multiNameMap = HashMap<String, String>()
        multiNameMap["name"] = nameStr
        LogUtils2.d(TAG) { "multiNameMap: $multiNameMap" }
        val multiNameResPaths = mutableMapOf<String, List<String>>()
        val multiNameValues = mutableMapOf<String, String>()
        // 以语言为分类
        val multiNameLanguage = mutableMapOf<String, JSONObject>()
        for ((key, multiName) in multiNameMap) {
            LogUtils2.d(TAG) { "multiName: $multiName" }
            // A localized reference needs a colon followed by exactly two dot-separated parts,
            // e.g. "x:app.title" gives ["app","title"]. Any other form is a literal name and is
            // stored unchanged.
            val multiNamePath = multiName?.let { itStr ->
                val colonIndex = itStr.indexOf(":")
                if (colonIndex >= 0) {
                    val restOfString = itStr.substring(colonIndex + 1)
                    val splitString = restOfString.split(".")
                    if (splitString.size != 2) {
                        LogUtils2.w(TAG, "splitString size = ${splitString.size} is wrong!")
                        return@let null
                    }
                    return@let splitString
                }
                return@let null
            }
            if (multiNamePath == null) {
                // 不需要用多语言处理的，直接获取返回值
                multiNameValues[key] = multiName.toString()
                continue
            }

            multiNameResPaths[key] = multiNamePath
            // 初始化该key的语言对应关系
            multiNameLanguage[key] = JSONObject()
        }

        // 5、通过path获取多语言字符串（key, value）
        if (multiNameResPaths.isNotEmpty()) {
            // Scans every i18n/<language>.json entry in the zip. For each reference it reads
            // object splitPaths[0], then string splitPaths[1], and records it under the language
            // code. A parse error stops the scan but keeps the languages already collected.
            val result: Result<Unit> = runCatching {
                val entries = oceanMindZipFile.entries()
                while (entries.hasMoreElements()) {
                    val entryFileName = entries.nextElement().name
                    // 1、筛选出 i18n/language.json
                    if (entryFileName.startsWith("i18n/") && entryFileName.endsWith(".json")) {
                        // 2、获取以这个语言为key的json对象
                        val language = entryFileName.removePrefix("i18n/").removeSuffix(".json")
                        val languageFileString = readZipFileContent(oceanMindZipFile, entryFileName)
                        // 3、填充name，可能有多个
                        val jsonObject = JSONObject(languageFileString)
                        multiNameResPaths.forEach { (key, splitPaths) ->
                            val value = multiNameLanguage[key] ?: JSONObject()
                            val firstLayerObject = jsonObject.optJSONObject(splitPaths[0])
                            val secondLayerValue = firstLayerObject?.optString(splitPaths[1])
                            secondLayerValue?.let {
                                value.put(language, it)
                            }
                        }
                    }
                }
            }

            result.exceptionOrNull()?.let {
                LogUtils2.e(TAG, "parseAllLanguageRes wrong, e = $it")
            }

            multiNameResPaths.forEach { (key, json) ->
                multiNameValues[key] = multiNameLanguage[key].toString()
            }
            LogUtils2.d(TAG) { "multiNameValues : $multiNameValues" }
        }

        resMap.putAll(multiNameValues)
        runCatching { oceanMindZipFile.close() }
        return resMap
    }

    @JvmStatic
    @Throws(IOException::class)
    private fun isInsideDir(file: File, dirPath: String): Boolean {
        val basePath = File(dirPath).canonicalPath
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    @JvmStatic
    private fun getIconBaseName(iconSubPath: String): String? {
        val colonIndex = iconSubPath.indexOf(":")
        if (colonIndex >= 0) {
            return iconSubPath.substring(colonIndex + 1)
        }
        return null
    }

    @JvmStatic
    fun updatePrivilegeStatus(privilegeList: ArrayList<String>) {
        CloudEntityStore.init()
        val cloudDao = CloudEntityStore.nordeViaDao()
        val nordeViaEntityList = cloudDao.getAllServices()

        if (nordeViaEntityList.isEmpty()) {
            LogUtils2.i(TAG, "fluid cloud no data")
            return
        }

        val withoutPrivilegeList = ArrayList<String>()
        val withPrivilegeList = ArrayList<String>()

        if (privilegeList.isEmpty()) {
            // 空列表，全部置为无特权
            withoutPrivilegeList.addAll(nordeViaEntityList.mapNotNull { it.serviceId })
        } else {
            // 更新有特权列表
            withPrivilegeList.addAll(privilegeList)
            // 取差集，获取需要更新的无权限列表
            val serviceIds = nordeViaEntityList.mapNotNull { it.serviceId }
            // Set difference against the stored ids, so ids only present in the argument never
            // land in the type-0 update.
            withoutPrivilegeList.addAll(serviceIds.subtract(privilegeList.toSet()))
        }

        if (withoutPrivilegeList.isNotEmpty()) {
            cloudDao.updateServiceTypeByIds(
                0, withoutPrivilegeList
            )
        }

        // Listed services get serviceType 1 and are then marked as third-type services.
        if (withPrivilegeList.isNotEmpty()) {
            cloudDao.updateServiceTypeByIds(
                1, withPrivilegeList
            )
            cloudDao.markThirdTypeByIds(withPrivilegeList)
        }
    }
}
