/*
 * Prepares a card package for display. From a ZipFile and its CardInfo2, preUnzipCardResource
 * first extracts the preview, group and loading images into a per-card directory under
 * filesDir/overview and replaces those fields with FileProvider content Uris. It then gathers the
 * name, description and group title from every i18n JSON file into one JSON string per field,
 * keyed by language. Image paths are either the text after ':' or $r('...') references looked up
 * in the package's default or dark resource list. grantOverviewUriPermission shares the overview
 * root Uri and records, in object-wide state, that the grant was made.
 */
package com.garsatia.server.content.servicedeploy

import android.app.Application
import android.net.Uri
import context.AppContextHolder
import app.service.entity.CardInfo2
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.garsatia.server.common.utils.FileUriHelper as FileProviderUtils
import com.oplus.ums.common.logger.LogUtils2
import app.fileutil.IoUtils
import app.fileutil.UriPermissionUtils
import app.fileutil.FileUtilsKt.readZipEntryText
import app.fileutil.FileWriteUtilsKt.writeStreamToFile
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * 卡片资源辅助类
 */
object CardResourceHelper {
    private const val TAG = "CardResourceHelper"
    /**
     * Stays true once set, so later calls skip granting unless updatePermission is passed.
     */
    private var permissionGranted = false //控制是否已经授权
    private const val RES_DARK = "assets/res/dark.json"
    private const val RES_DEFAULT = "assets/res/default.json"

    /**
     * 获取标准路径
     * @param sourcePath 资源路径
     * @return ':' 之后的部分，找不到 ':' 时返回原路径
     */
    private fun getResRelativePath(sourcePath: String):String {
        var targetPath:String = sourcePath
        //取 ':' 之后的部分作为相对路径
        val mediaPosition: Int = sourcePath.indexOf(":")
        // Only the first ':' splits. For example, "media:icon.png" gives "icon.png", while text
        // with no ':' is logged and returned unchanged.
        if (mediaPosition >= 0) {
            targetPath = sourcePath.substring(mediaPosition + 1)
        } else {
            LogUtils2.i(TAG, "getResRelativePath for($sourcePath) failed.")
        }
        return targetPath
    }


    /**
     * 获取卡片资源解压目录路径
     * @param context
     * @param size 卡片尺寸
     * @param cardId 服务Id
     * @return 以分隔符结尾的目录路径
     */
    fun getOverviewDirPath(context: Application, size: Int, cardId: String): String {
        val dir = StringBuilder()
        // Example: cardId "abc" and size 2 give <filesDir>/overview/abc_2/, so each id and size
        // pair has its own directory; unzipCardImages appends the image subpath to it.
        dir.append(context.filesDir.absolutePath)
            .append("/overview/")
            .append(cardId)
            .append("_")
            .append(size)
            .append(File.separator)
        return dir.toString()
    }

    /**
     * 授予 overview 目录的 Uri 权限
     * 已授权且不要求更新时只返回根 Uri
     */
    fun grantOverviewUriPermission(context: Application, updatePermission: Boolean): Uri {
        // unzipCardImages builds the same authority string when it turns extracted files into
        // Uris.
        val providerAuth: String = context.packageName + ".card.FileProvider"
        val rootUri =
            Uri.Builder().scheme("content").authority(providerAuth).path("overview")
                .build()
        LogUtils2.d(TAG) { "granOverviewUriPermission rootUri=$rootUri" }
        // Grants on the first call, or again whenever updatePermission is true; the root Uri is
        // returned either way.
        if (!permissionGranted || updatePermission) {
            UriPermissionUtils.grantUriPermissions(context, rootUri)
            permissionGranted = true
            LogUtils2.i(TAG, "grantOverviewUriPermission, rootUri=$rootUri success")
        }
        return rootUri
    }

    /**
     * 判断是否为 r 协议的链接
     * 例如将 $r('app.media.app_icon') 认为是 r 协议连接
     */
    private fun isResourceReference(assetPath: String?): Boolean {
        // Null, or any text that does not both start with $r(' and end with '), is not a
        // reference. For example, "$r('app.media.app_icon')" is one and "media:icon.png" is not.
        return assetPath?.let {
            it.isNotEmpty() && it.startsWith("\$r('") && it.endsWith("')")
        } ?: false
    }

    /**
     * 解析所有的语言，复制一份json文件中的所有语言
     */
    private fun parseAllLanguageRes(
        cardArchive: ZipFile, cardInfo: CardInfo2
    ): LinkedHashMap<String, String> {
        //待解析的字段
        val tmpMap = HashMap<String, String?>()
        // Only these three fields are translated. A field keeps its text unless it has a ':'
        // followed by exactly two '.'-separated parts.
        tmpMap["name"] = cardInfo.name
        tmpMap["desc"] = cardInfo.desc
        tmpMap["groupTitle"] = cardInfo.group?.groupTitle

        //保存 ':' 之后按 '.' 拆分出的两段
        val splitMap: LinkedHashMap<String, List<String>> = linkedMapOf()
        //最终结果
        val resultMap = LinkedHashMap<String, String>()
        //记录保存json结果
        val jsonResultMap = LinkedHashMap<String, JSONObject>()
        for ((keyToSave, url) in tmpMap) {
            val readyToSave: List<String>? =
                if (url == null) null else url.indexOf(":").let {
                    if (it >= 0) {
                        val middleResult = url.substring(it + 1)
                        val splitString = middleResult.split(".")
                        if (splitString.size != 2) {
                            LogUtils2.e(TAG, "splitString size = ${splitString.size} is wrong!")
                            null
                        } else splitString

                    } else null
                }
            // Fields that cannot be split go straight into the result with their original text;
            // the rest get a JSONObject that collects translations.
            if (readyToSave == null) {
                resultMap[keyToSave] = "$url"
            } else {
                splitMap[keyToSave] = readyToSave
                jsonResultMap[keyToSave] = JSONObject()
            }
        }
        // With no translatable field, the zip is never scanned.
        if (splitMap.isEmpty()) {
            LogUtils2.i(TAG, "parseAllLanguageRes,splitMap.isEmpty, resultMap:$resultMap")
            return resultMap
        }
        // A malformed language file or a read failure ends the scan at that point, and languages
        // collected before it are still returned.
        kotlin.runCatching {
            val zipSize = cardArchive.entries()
            while (zipSize.hasMoreElements()) {
                val entry = zipSize.nextElement()
                val filename = entry.name
                if (filename.startsWith("i18n/") && filename.endsWith(".json")) {
                    // Example: entry "i18n/en_US.json" yields language "en_US"; an entry in a
                    // subfolder of i18n keeps the folder in the language name.
                    val language = filename.substringAfter("i18n/").substringBeforeLast(".json")
                    val str = readZipEntryText(cardArchive, filename)
                    val oneLanguageJsonObject = JSONObject(str)
                    splitMap.forEach { (keyToSave, path) ->
                        val realString = jsonResultMap[keyToSave] ?: JSONObject()
                        val oneLanguageString =
                            oneLanguageJsonObject.optJSONObject(path[0])?.optString(path[1])
                        // A language file lacking the section adds nothing for that field, so each
                        // field's object lists only languages that have it.
                        if (oneLanguageString != null) {
                            realString.put(language, oneLanguageString)
                        }
                    }
                }
            }
        }.onFailure { e: Throwable ->
            LogUtils2.i(TAG, "parseAllLanguageRes wrong, e = $e")
        }
        //多语言部分保存解析结果
        splitMap.keys.forEach {
            // Each translated field becomes the text of a JSON object keyed by language, e.g.
            // {"en_US":"Weather","fr_FR":"Météo"}.
            resultMap[it] = jsonResultMap[it].toString()
        }
        LogUtils2.d(TAG) { "parseAllLanguageRes, resultMap= $resultMap" }
        return resultMap
    }

    /** 解压卡片图片资源，并将对应字段替换为文件 Uri */
    private fun unzipCardImages(
        cardArchive: ZipFile, cardInfo: CardInfo2
    ): HashMap<String, String?> {
        val tmpMap = HashMap<String, String?>()
        val serviceId: String = cardInfo.serviceId
        val context: Application = AppContextHolder.instance.application
        tmpMap["preview"] = cardInfo.preview
        // darkPreview is added only for a $r('...') preview, since only a reference can be looked
        // up in dark.json; a plain path yields no darkPreview key.
        cardInfo.preview?.let {
            if (isResourceReference(it)) {
                tmpMap["darkPreview"] = cardInfo.preview
            }
        }
        tmpMap["groupIcon"] = cardInfo.group?.groupIcon
        tmpMap["loadingIcon"] = cardInfo.loadingIcon

        // Each value ends as null when missing or empty, as the file Uri when extraction and Uri
        // lookup succeed, or otherwise as the original url.
        for (key in tmpMap.keys.toList()) {
            val url = tmpMap[key]
            if (url == null || url.isEmpty()) {
                tmpMap[key] = null
                continue
            }
            // preview and darkPreview may be references resolved through default.json or
            // dark.json; other fields only drop the text up to ':'.
            val subFilePath =
                when (key) {
                    "preview" -> {
                        getTargetImagePath(cardArchive, url, false)
                    }
                    "darkPreview" -> {
                        getTargetImagePath(cardArchive, url, true)
                    }
                    else -> {
                        getResRelativePath(url)
                    }
                }
            // One subpath names both the zip entry and the output file. For example,
            // "images/p.png" reads assets/images/p.png and writes
            // <filesDir>/overview/<serviceId>_<size>/images/p.png.
            val zipEntryPath = "assets/$subFilePath"
            val extractDirPath = getOverviewDirPath(context, cardInfo.size, serviceId)
            val baseOutpath = extractDirPath + subFilePath
            LogUtils2.d(TAG) { "unzip to $baseOutpath" }
            // A subpath with '..' that resolves outside the card's directory is not extracted, and
            // the field keeps its original url.
            val unzipFile = if (isPathInsideDir(extractDirPath, baseOutpath)) {
                unzipEntryToFile(cardArchive, zipEntryPath, baseOutpath)
            } else {
                LogUtils2.i(TAG, "unzip path outside overview dir: $subFilePath")
                null
            }
            val fileUri = if (unzipFile == null) {
                null
            } else {
                val authority = context.packageName + ".card.FileProvider"
                val uri = FileProviderUtils.getUriForFile(
                    context,
                    authority, unzipFile
                )
                if (uri != null) {
                    LogUtils2.d(TAG) { "UriForFile=$uri" }
                    uri.toString()
                } else null
            }
            tmpMap[key] = fileUri ?: url
        }
        return tmpMap
    }

    /** 判断 filePath 规范化后是否位于 dirPath 目录内 */
    private fun isPathInsideDir(dirPath: String, filePath: String): Boolean {
        // Compares canonical paths, so '..' and symbolic links are resolved first. Path.startsWith
        // matches whole name elements, so /a/bc is not inside /a/b. An IOException while resolving
        // counts as outside.
        return try {
            val dir = File(dirPath).canonicalFile.toPath()
            File(filePath).canonicalFile.toPath().startsWith(dir)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * 通过 zipFile 从 zipEntryPath 解压文件到 outPath
     *
     * @param zipFile 压缩包
     * @param zipEntryPath ZIP 压缩包子项的相对文件路径
     * @param outPath 解压到本地文件的路径
     */
    private fun unzipEntryToFile(
        zipFile: ZipFile, zipEntryPath: String, outPath: String?
    ): File? {
        // An empty entry path or a missing output path returns null without opening the entry.
        if (zipEntryPath.isEmpty() || outPath.isNullOrEmpty()) {
            return null
        }
        var inputStream: InputStream? = null
        return try {
            // A missing entry, a null stream, a failed write or an IOException all give null, and
            // the caller then keeps the original url.
            val entry = zipFile.getEntry(zipEntryPath)
            if (entry == null) {
                LogUtils2.i("FileUtils", "entry is null")
                null
            } else {
                inputStream = zipFile.getInputStream(entry)
                if (inputStream == null) {
                    LogUtils2.i("FileUtils", "fis is null")
                    null
                } else {
                    val outFile = File(outPath)
                    val writeStatus = writeStreamToFile(outFile, inputStream)
                    LogUtils2.d("FileUtils") { "unzip sub file result = $writeStatus" }
                    if (writeStatus) outFile else null
                }
            }
        } catch (e: IOException) {
            LogUtils2.e("FileUtils", "unzip sub file failure ${e.message}")
            null
        } finally {
            // Runs on every exit path, including those where no stream was opened.
            IoUtils.closeStream(inputStream)
        }
    }

    /**
     * 解析图片路径：$r('...') 形式时从 assets/res 下的 dark.json 或 default.json 中查找对应路径，
     * 否则取 ':' 之后的部分
     */
    private fun getTargetImagePath(cardArchive: ZipFile, tmpUrl: String, isDarkMode: Boolean) :String {
        val result = if (!isResourceReference(tmpUrl)) {
            getResRelativePath(tmpUrl)
        } else {
            // Cuts from after the first '.' to before the closing "')". For example,
            // "$r('app.media.app_icon')" gives "media.app_icon".
            val darkUrl = tmpUrl.substring(tmpUrl.indexOf(".") + 1, tmpUrl.length - 2)
            var listJson: String? = null
            if (isDarkMode) {
                //深色模式
                listJson = readZipEntryText(cardArchive, RES_DARK)
            } else {
                listJson = readZipEntryText(cardArchive, RES_DEFAULT)
            }
            LogUtils2.d(TAG) { "json result: $listJson " }
            var targetUrl: String = ""
            if (listJson != null) {
                listJson = listJson.trim()
                // Takes the text between the last '{' and the first '}', drops the quotes and
                // splits on ',' into id:path pairs. For example,
                // {"media.app_icon":"assets/img/icon.png"} gives
                // media.app_icon:assets/img/icon.png.
                val start = listJson.lastIndexOf("{")
                val end = listJson.indexOf("}")
                targetUrl = if (start >= 0 && end >= 0) {
                    val matchRegex = listJson.substring(start + 1, end)
                        .replace("\"", "")
                        .split(",")
                    LogUtils2.i(TAG, "getTargetImagePath list=$matchRegex")
                    // The first pair with any ':'-separated part equal to the reference name wins;
                    // its text after the first ':' becomes the path.
                    val idList = matchRegex.firstOrNull {
                        val content = it.trim()
                        var isExist = false
                        content.split(":").forEach { contentIt ->
                            if (contentIt == darkUrl) {
                                isExist = true
                            }
                        }
                        isExist
                    }
                    CardConfigHelper2.logMessage("getTargetImagePath result=", idList, TAG)
                    if (idList != null) {
                        val containKey = idList.substring(idList.indexOf(":") + 1)
                        val realKey = containKey.trim()
                        realKey
                    } else ""
                } else {
                    LogUtils2.i(TAG, "getTargetImagePath error")
                    ""
                }
                // Drops every "assets/" because unzipCardImages adds that prefix back when it
                // reads the entry; the example above ends as img/icon.png.
                targetUrl = targetUrl.replace("assets/", "")
                targetUrl
            } else targetUrl
        }
        LogUtils2.d(TAG) { "parseNightModeImage imageName=$result" }
        return result
    }

    /**
     * 解析卡片包 zipFile，卡片数据 cardInfo
     */
    fun preUnzipCardResource(cardArchive: ZipFile, cardInfo: CardInfo2?): HashMap<String, String?> {
        val tmpMap = HashMap<String, String?>()
        // cardInfo!! throws for a null cardInfo. A failure in either step leaves the map empty,
        // because results are merged only after both return; the image and language key sets do
        // not overlap.
        kotlin.runCatching {
            val imageMap = unzipCardImages(cardArchive, cardInfo!!)
            val languageMap = parseAllLanguageRes(cardArchive, cardInfo)
            tmpMap.putAll(imageMap)
            tmpMap.putAll(languageMap)
        }.onFailure { e: Throwable ->
            LogUtils2.e(TAG, "preUnzipCardResource wrong, cardInfo= $cardInfo, e = ${e.message}")
        }
        return tmpMap
    }
}
