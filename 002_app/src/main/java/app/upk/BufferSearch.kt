/*
 * Resolves the UPK package a service should use and, when needed, installs a new one.
 * updateToLatestVersion is the entry point. Intercepted services are built from a preset copy. All
 * other services run under a per-serviceId lock: the method picks a version, gets service details
 * from upkInfoCache or from fenbeNix, and compares the hash and version against the database
 * entity and its local directory. It calls copyAndUnzipUpk only when that comparison fails.
 * copyAndUnzipUpk copies the package, checks its hash, extracts it, notifies segmentIndex, deletes
 * the zip, and then lets parseCardConfig fill click, host and template fields from the package's
 * JSON files. ServiceHashStore holds the hash of the last successful install, which the next call
 * compares against.
 */
package app.upk

import android.content.Context
import android.util.LruCache
import animation.BaseFenbeNix
import animation.DeferredActionCallback
import animation.OneServiceStockIxroLinStrategy
import ixrolin.AppendingTransformServices
import ixrolin.IxroLinHelper
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.CardConfig
import com.garsatia.server.content.upkmanage.entity.UpkConfig
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.utils.ContentPrefs
import com.garsatia.server.content.utils.FileHashes
import com.garsatia.server.content.utils.PreferenceUtils
import com.garsatia.server.content.utils.ServiceHashStore
import com.garsatia.server.content.utils.ServiceInfoParser
import com.garsatia.server.content.utils.TraceNodeKey
import com.garsatia.server.content.utils.TraceReporter
import com.garsatia.server.content.utils.UpkFileUtils
import com.garsatia.server.content.utils.UpkUtils
import com.garsatia.server.content.utils.appendCurrentUserId
import com.garsatia.server.content.utils.toUpkEntity
import decision2.DecisionCenter2
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import app.card.Logger2
import presetcard.PresetCardHelper

/**
 * upk下载/更新的业务核心类
 */
class BufferSearch {

    /**
     * Shared singleton that is asked to check a service before each update and is told after every
     * successful unzip.
     */
    private val segmentIndex = SegmentIndex.getInstance()
    /**
     * The database singleton is fetched only when `database` is first used, not when BufferSearch
     * is built.
     */
    private val databaseLazy = lazy { OneServiceStockIxroLinStrategy.Companion2.getInstance() }
    private val database: OneServiceStockIxroLinStrategy by databaseLazy
    /**
     * Source of service details; queryUpkInfo reads from it, and updateToLatestVersion uses it
     * when the cache cannot answer.
     */
    private val fenbeNix: BaseFenbeNix = DeferredActionCallback.getInstance()
    /** 按serviceId加锁 */
    private val serviceIdLocks = ConcurrentHashMap<String, Any>()
    /**
     * Holds at most 30 service-detail objects keyed by serviceId plus version code, evicting the
     * least recently used. Only queryUpkInfo adds entries, and a failed install removes its entry.
     */
    private var upkInfoCache = LruCache<AppendingTransformServices, IxroLinHelper>(30)

    /**
     * Handles intercepted services without the lock or any version comparison. It copies a preset
     * package, wraps it with its hash and uri, and sends it through copyAndUnzipUpk, so the same
     * hash check, extraction and config parsing apply.
     */
    private fun buildPhoneSceneEntity(context: Context, serviceId: String): UpkEntity? {
        // For this one serviceId the copy source depends on isBetaDevice. For every other id it
        // depends on isNewPhoneVersion. Either way, host copy is used when the check is true and
        // local assets otherwise.
        val upkCopy = if (serviceId == "53687756602") {
            if (UpkUtils.isBetaDevice()) {
                PresetCardHelper.copyUpkFromHost(context, serviceId)
            } else {
                PresetCardHelper.copyUpkFromLocalAssets(context, serviceId)
            }
        } else if (UpkUtils.isNewPhoneVersion()) {
            PresetCardHelper.copyUpkFromHost(context, serviceId)
        } else {
            PresetCardHelper.copyUpkFromLocalAssets(context, serviceId)
        }
        //1.copy Upk From Asset/Host
        val upkHash = PresetCardHelper.getUpkHash(serviceId, upkCopy)
        val upkUri = PresetCardHelper.getUpkFileUri(context, upkCopy)
        Logger2.debug(
            TAG, "buildNewPhoneSceneUPKEntity: serviceID:$serviceId" +
                    "  upkHash:$upkHash, upkCopy == null: ${upkCopy == null}"
        )
        // This check comes after the log so failed copies are still recorded. An empty serviceId,
        // a missing copy or a missing hash all return null before anything is unzipped.
        if (serviceId.isEmpty() || upkCopy == null || upkHash.isNullOrEmpty()) {
            return null
        }
        // Only serviceId, hash and uri are set. copyAndUnzipUpk also uses this object's
        // versionCode in the output path, so the new object's value for that field ends up in the
        // directory name.
        val upkInfo = IxroLinHelper().apply {
            this.serviceId = serviceId
            this.hash = upkHash
            this.uri = upkUri
        }
        //2.over Upk Asset
        val upk = copyAndUnzipUpk(context, upkInfo)
        Logger2.info(TAG, "buildNewPhoneSceneUPKEntity:upkEntity: $upk ")
        return upk
    }

    companion object {
        private const val TAG = "UpkBusiness"

        @Volatile
        private var instance: BufferSearch? = null

        /**
         * 获取单例
         */
        fun getInstance(): BufferSearch {
            // Double-checked locking. The outer check skips the lock once the instance exists. The
            // inner check stops a second thread that was waiting on the lock from creating another
            // instance. @Volatile makes the finished instance visible to other threads.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = BufferSearch()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 从ums查询服务信息
     */
    private fun queryUpkInfo(
        context: Context, serviceId: String,
        uTraceContext: UTraceContext?, serviceVersionCode: Long?,
    ): IxroLinHelper? {
        // serviceVersionCode may be null or 0 here; it is passed through unchanged.
        val upkData = fenbeNix.queryUpkInfo(context, serviceId, uTraceContext, serviceVersionCode)
        Logger2.info(TAG, "query upkInfo from ums")
        upkData?.let {
            // The cache key uses the version code from the returned details, not the requested
            // one. Example: a request for 5 that returns version 6 is cached under 6, so a later
            // lookup for 5 misses and queries again.
            upkInfoCache.put(AppendingTransformServices(serviceId, it.versionCode.toLong()), it)
        }
        return upkData
    }

    /**
     * 记录错误信息
     */
    private fun traceError(traceNodeCode: Int, errorMessage: String) {
        // Every error from updateToLatestVersion is reported under the same node A_6000 with its
        // own node code.
        TraceReporter.report(UpkConstants.KEY_TRANCE_NODE_A_6000, traceNodeCode, errorMessage)
    }

    /**
     * 保存白名单事件
     */
    private fun pushWhiteEvents(config: CardConfig?, serviceId: String?, context: Context) {
        // The white list is stored as its toString form under the serviceId. If it is null or
        // empty nothing is saved, so any earlier saved value stays.
        val whiteEventsJsonString: String? = config?.eventWhiteList?.toString()
        Logger2.info(TAG, "whiteEventsJsonString: $whiteEventsJsonString")
        if (whiteEventsJsonString != null && whiteEventsJsonString.length > 0) {
            ContentPrefs.save(context, serviceId, whiteEventsJsonString)
        } else {
            Logger2.info(TAG, "whiteEvents is empty!")
        }
    }


    /**
     * @param context
     * @param upkData 从ums查询到的服务详情
     * @return 解压并解析配置后的UpkEntity；复制、校验或解压失败时返回本地数据库中的UpkEntity；upkData为null时返回null
     */
    fun copyAndUnzipUpk(context: Context, upkData: IxroLinHelper?): UpkEntity? {
        TraceReporter.reportStart(
            UpkConstants.KEY_TRANCE_NODE_A_6000,
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_003.getCode()
        )
        // A null input ends the method before any database or file work.
        if (upkData == null) {
            Logger2.debug(TAG, "upkInfo is null, return")
            TraceReporter.report(
                UpkConstants.KEY_TRANCE_NODE_A_6000,
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_003.getCode(),
                "upkInfo is null,return"
            )
            return null
        }
        //转为数据库存储UPKEntity
        val upkEntity = upkData.toUpkEntity()
        //UPK文件uri
        val upkFileUri = upkData.uri?.appendCurrentUserId()
        //该服务的UPK文件hash
        val upkFileHashString = upkData.hash
        // Each version gets its own directory, for example filesDir/upk/<hashServiceId>/6, so an
        // older version's files are not overwritten in place.
        val outputDirectoryPath = context.getFilesDir().getPath() + "/upk/" +
                upkEntity.hashServiceId + "/" + upkData.versionCode
        //需要包括.zip后缀
        val filename = upkEntity.hashServiceId + UpkConstants.ZIP_SUFFIX
        Logger2.debug(TAG, "before copyFile, outputDirectoryPath: $outputDirectoryPath")
        //本地数据可能为null
        val localUpkEntity = database.queryEntity(upkData.serviceId,upkData.versionCode)
        Logger2.debug(TAG, "local data:$localUpkEntity")
        //将upk文件，从upk_15d74c1a60c257c3.zip复制到upk_15d74c1a60c257c3/upk_15d74c1a60c257c3.zip
        val isCopyFileSuccess = UpkFileUtils.safelyCopyFile(
            context,
            upkFileUri,
            outputDirectoryPath, filename, localUpkEntity
        )
        if (!isCopyFileSuccess) {
            Logger2.warn(TAG, "copy failed")
            TraceReporter.report(
                UpkConstants.KEY_TRANCE_NODE_A_6000,
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_004.getCode(),
                "copy failed"
            )
            // A failed copy returns the local entity, which may be null, without touching the hash
            // store.
            return localUpkEntity ?: null
        }
        //计算文件hash
        val filePath = File("$outputDirectoryPath/$filename")
        val localHash: String? = FileHashes.computeHash(filePath)
        // The hash comparison is an exact string match. A null expected hash never matches, and a
        // file whose hash cannot be computed also fails here.
        if (localHash.isNullOrEmpty() || localHash != upkFileHashString) {
            Logger2.error(
                TAG,
                "local hash is empty or not correct" + " localHash:" + localHash
                        + ", remoteHash:" + upkFileHashString
            )
            // After a mismatch, the helper decides from localUpkEntity whether the output
            // directory is deleted.
            UpkFileUtils.deleteFileIfNotMatch(localUpkEntity, outputDirectoryPath)
            TraceReporter.report(
                UpkConstants.KEY_TRANCE_NODE_A_6000,
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_005.getCode(),
                (("local hash is empty or not correct"
                        + " localHash:") + localHash) + ", remoteHash:" + upkFileHashString
            )
            return localUpkEntity ?: null
        }
        //upk文件所在目录
        val upkDirectoryPath = UpkFileUtils.extractZipFile(
            "$outputDirectoryPath/$filename",
            outputDirectoryPath, upkData.serviceId, context,
            localUpkEntity
        )
        // A null result means extraction failed; the copied zip is left in place and the local
        // entity is returned.
        if (upkDirectoryPath == null) {
            Logger2.debug(TAG, "unzip failed")
            TraceReporter.report(
                UpkConstants.KEY_TRANCE_NODE_A_6000,
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_006.getCode(),
                "unzip failed"
            )
            return localUpkEntity ?: null
        }
        //触发分段
        segmentIndex.onUpkUnzipToLocal(upkEntity, outputDirectoryPath)
        val zipFile = File(outputDirectoryPath, filename)
        // The zip is removed only after successful extraction, and the delete result is ignored.
        zipFile.delete()
        //更新卡片配置，同步白名单和事件
        return parseCardConfig(upkEntity.serviceId, context)
    }

    /**
     * 更新卡片配置，生成定义的click内容、上报生效白名单、更新服务是否是模板ui
     */
    fun parseCardConfig(serviceId: String?, context: Context): UpkEntity? {
        TraceReporter.reportStart(
            UpkConstants.KEY_TRANCE_NODE_A_6000,
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_004.getCode()
        )
        Logger2.info(TAG, "start parseCardConfig, serviceId: $serviceId")
        if (serviceId == null) {
            Logger2.warn(TAG, "serviceId is null, return")
            TraceReporter.report(
                UpkConstants.KEY_TRANCE_NODE_A_6000,
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_007.getCode(),
                "serviceId is null"
            )
            return null
        }
        // The entity is looked up by serviceId only, so its filesDirectoryPath decides which
        // directory's JSON files are read.
        val upkEntity = database.queryByServiceId(serviceId)
        if (upkEntity != null) {
            //获取card-config.json配置文件中的参数,生成卡片内定义的点击链接列表，和上报生效的的白名单和事件
            val upkFileDirectoryPath = upkEntity.filesDirectoryPath
            val cardConfigFile = File(upkFileDirectoryPath, "assets/card-config.json")
            var jsonString: String? = PreferenceUtils.readFileText(cardConfigFile)
            Logger2.verbose(TAG, "jsonString: $jsonString")
            // A missing or empty card-config.json skips this step, and the entity's click and host
            // fields keep their stored values.
            if (jsonString != null && jsonString.length != 0) {
                // A parse or database failure here is logged and reported, and then the
                // config.json step still runs.
                runCatching {
                    val config =
                        ServiceInfoParser.parse(jsonString, CardConfig::class.java)
                    // If parsing yields null, the click and host fields are set to null and still
                    // written back.
                    upkEntity.clickJsonString = config?.clicks?.toString()
                    upkEntity.hostPackageName = config?.host?.packageName
                    upkEntity.hostComponentName = config?.host?.componentName
                    Logger2.verbose(
                        TAG,
                        "clickJsonString: " + upkEntity.clickJsonString
                    )
                    // The entity is updated before the white list is saved, so a failure while
                    // saving keeps the new click and host fields.
                    database.updateEntity(upkEntity)
                    pushWhiteEvents(config, serviceId, context)
                }.onFailure { e ->
                    Logger2.error(TAG, "parseCardConfig error", e)
                    TraceReporter.report(
                        UpkConstants.KEY_TRANCE_NODE_A_6000,
                        TraceNodeKey.KEY_TRACE_NODE_ERROR_6_008.getCode(),
                        "parseCardConfig error:" + e.message
                    )
                }
            } else {
                Logger2.warn(TAG, "jsonString is null or empty")
            }

            // 检查并更新是否为模板化 UI
            jsonString = PreferenceUtils.readFileText(File(upkFileDirectoryPath, "config.json"))
            Logger2.verbose(TAG, "jsonString: $jsonString")
            if (jsonString != null && jsonString.length != 0) {
                runCatching {
                    val config = ServiceInfoParser.parse(jsonString, UpkConfig::class.java)
                    upkEntity.useTemplate = UpkConfig.isUseTemplate(config)
                    Logger2.verbose(
                        TAG,
                        "useTemplate: " + upkEntity.useTemplate
                    )
                    // This second update writes the whole entity again, including any fields set
                    // in the step above.
                    database.updateEntity(upkEntity)
                }.onFailure { e ->
                    Logger2.error(TAG, "parseConfig error", e)
                    TraceReporter.report(
                        UpkConstants.KEY_TRANCE_NODE_A_6000,
                        TraceNodeKey.KEY_TRACE_NODE_ERROR_6_009.getCode(),
                        "parseConfig error:" + e.message
                    )
                }
            } else {
                Logger2.warn(TAG, "jsonString is null or empty")
            }
            // The entity is returned even when both parses fail, holding whatever values it
            // already had.
            return upkEntity
        }
        return null
    }

    /**
     * 判断UPK是否是最新的, 并决策是否更新.
     *
     *  1. 需要拦截的服务直接复制预置UPK并解压
     *  2. 按serviceId加锁，优先使用决策中心记录的版本号，没有时使用业务方传递的版本号
     *  3. 有版本号且缓存和数据库中都有数据时使用缓存的服务详情，hash或版本号变化时重新请求ums
     *  4. 本地UPK目录存在且hash和版本号一致时直接返回，否则删除未在使用的旧数据并重新复制解压
     *
     * @param serviceId 服务ID
     * @param serviceVersionCode 业务方传递的版本号
     * @return [UpkEntity] 最新的UPK实体对象；ums未返回服务详情时返回数据库中的数据；处理失败时返回null
     *
     */
    fun updateToLatestVersion(
        context: Context,
        serviceId: String?,
        uTraceContext: UTraceContext?,
        serviceVersionCode: Long?,
    ): UpkEntity? {
        TraceReporter.reportWithContext(
            UpkConstants.KEY_TRANCE_NODE_A_6000,
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_000.getCode(), uTraceContext
        )
        Logger2.debug(TAG, "updateToLatestVersion, serviceId: $serviceId")
        if (serviceId == null) {
            traceError(
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_001.getCode(),
                "serviceId is null"
            )
            return null
        }

        // Intercepted services skip the lock, the cache and the version checks entirely and go to
        // buildPhoneSceneEntity.
        val isNeedInterceptUPKGet = PresetCardHelper.isNeedInterceptUpkGet(serviceId)
        Logger2.info(TAG, "isNeedInterceptUPKGet: $isNeedInterceptUPKGet")
        if (!isNeedInterceptUPKGet) {
            // 针对指定服务ID加锁
            val lockObj = serviceIdLocks.getOrPut(serviceId) { Any() }
            var targetUpkEntity: UpkEntity? = null
            synchronized(lockObj) {
                // The segment index checks this service before the database is read.
                segmentIndex.checkUpkValid(context, serviceId)
                //更新context塞进来的版本号
                val serviceVersionCode = DecisionCenter2
                    .getVersionByServiceId(serviceId) ?: serviceVersionCode?.also {
                    Logger2.debug(
                        TAG, "serviceVersionCode:" + it.toString()
                    )
                }
                //查询本地数据库中的UpkEntity
                val upkEntity = kotlin.runCatching {
                    database.queryByServiceId(serviceId)
                }.getOrElse { e ->
                    Logger2.error(TAG, "getUpkEntity exception:" + e.message)
                    traceError(
                        TraceNodeKey.KEY_TRACE_NODE_ERROR_6_002.getCode(),
                        "getUpkEntity exception:" + e.message
                    )
                    null
                }
                var upkInfo: IxroLinHelper? = null
                val key = AppendingTransformServices(serviceId, serviceVersionCode)
                // A query is needed when there is no usable version, no cache entry for serviceId
                // plus version, or no database entity. Example: version 0 always queries, even if
                // a cache entry exists.
                if (serviceVersionCode == null || serviceVersionCode == 0L || upkInfoCache.get(key) == null || upkEntity == null) {
                    upkInfo = queryUpkInfo(context, serviceId, uTraceContext, serviceVersionCode)
                } else {
                    if (upkInfoCache.get(key) != null) {
                        Logger2.info(TAG, "query upkInfo from local")
                        // Cached details are still compared with the stored hash and the database
                        // version. Example: database version 3 against cached version 4 triggers a
                        // fresh query.
                        upkInfo = upkInfoCache.get(key)

                        //hash变化或版本号不一致时重新请求ums
                        if (ServiceHashStore.isHashChanged(serviceId, upkInfo!!.hash)
                            || upkEntity?.versionCode != upkInfo.versionCode
                        ) {
                            upkInfo = queryUpkInfo(context, serviceId, uTraceContext, serviceVersionCode)
                        }
                    }
                }

                if (upkInfo != null) {
                    // Reuse requires a non-empty directory path that exists, is a directory, and
                    // contains at least one file. Anything else falls through to a fresh install.
                    if (!upkEntity?.filesDirectoryPath.isNullOrEmpty()
                        && File(upkEntity?.filesDirectoryPath).let { it.exists() && it.isDirectory }
                    ) {
                        Logger2.notice(
                            TAG, "dir is exist,path:${upkEntity?.filesDirectoryPath}"
                        )
                        val fileList = File(upkEntity?.filesDirectoryPath).listFiles()
                        if (!fileList.isNullOrEmpty()) {
                            //本地有UPK文件
                            if (upkEntity != null) {
                                //使用hash和UPK版本号进行一致性判断，判断版本是否更新
                                if (ServiceHashStore.isHashChanged(serviceId, upkInfo.hash)
                                    || upkEntity.versionCode != upkInfo.versionCode
                                ) {
                                    Logger2.debug(
                                        TAG,
                                        "upk is not the newest and compatible, delete it,old code:" +
                                                upkEntity.versionCode + ",new code:" + upkInfo.versionCode
                                    )
                                    // The stale database row is deleted only when the upk map has
                                    // no entry for the service or its useCount is 0 or below. A
                                    // row still in use is kept, and a new install runs either way.
                                    val oldEntity = ContentSdk.getUpkMap()[serviceId]
                                    if (oldEntity == null || oldEntity.useCount <= 0) {
                                        database.deleteEntity(serviceId, upkEntity.versionCode)
                                    }
                                } else {
                                    //走到这里代表本地UPK文件的hash和版本号一致, 无需进行数据库增加/更新操作
                                    Logger2.debug(
                                        TAG, "upk is the newest filesDirectoryPath: " +
                                                upkEntity.filesDirectoryPath
                                    )
                                    // return@synchronized leaves only the locked block;
                                    // targetUpkEntity is returned after it, once the lock is
                                    // released.
                                    targetUpkEntity = upkEntity
                                    return@synchronized
                                }
                            }
                        }
                    }
                    //本地没有可用的UPK文件
                    Logger2.notice(TAG, "file not exist,copy and unzip upk file")
                    //业务端没有ums返回的UPK文件, 需要进行copy + unzip操作
                    val newUpkEntity = copyAndUnzipUpk(context, upkInfo)
                    if (newUpkEntity == null) {
                        Logger2.warn(TAG, "copyAndUnzipUpk failed, return null")
                        traceError(
                            TraceNodeKey.KEY_TRACE_NODE_ERROR_6_010.getCode(),
                            "copyAndUnzipUpk failed"
                        )
                        // The entry is removed under the details' own version code, so the next
                        // call queries fenbeNix again instead of reusing these details.
                        val upkKey = AppendingTransformServices(
                            upkInfo.serviceId!!, upkInfo.versionCode.toLong()
                        )
                        upkInfoCache.remove(upkKey)

                        //如果整体下载过程失败, 则直接返回null
                        targetUpkEntity = null
                        return@synchronized
                    }
                    val filesDirectoryPath = newUpkEntity.filesDirectoryPath //这里filesDirectoryPath已经是目录
                    //更新本次UPK的hash
                    ServiceHashStore.saveHash(serviceId, upkInfo.hash)
                    Logger2.info(TAG, "newest upk filesDirectoryPath: $filesDirectoryPath")
                    targetUpkEntity = newUpkEntity
                    return@synchronized
                } else {
                    Logger2.warn(
                        TAG, "upkInfo from ums is null, return db data, upkEntity:$upkEntity"
                    )
                    // Without service details the database entity is returned as is, which may be
                    // null or an older version.
                    targetUpkEntity = upkEntity
                    return@synchronized
                }
            }
            return targetUpkEntity
        }
        // The preset result is returned directly; a null from it means the copy or its hash was
        // missing, or the install failed with no local entity to fall back on.
        return buildPhoneSceneEntity(context, serviceId)
    }

}
