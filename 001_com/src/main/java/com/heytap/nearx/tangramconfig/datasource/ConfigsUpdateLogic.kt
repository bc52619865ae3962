/*
 * Runs one configuration update round for a product, either against the update server or through
 * the kit IPC channel. requestUpdateConfigs runs on an IO thread and builds check items from
 * locally stored versions. It then calls doCheckUpdateV3, syncRemoteKitConfigs, or both. Server
 * items go through loadAllUpdateSourceV3 and downloadConfigV3; kit items go through
 * loadAllKitSource and loadKitConfig. Both paths compare remote and cached versions per code, give
 * the fetched file to a file, database or plugin handling task chosen by config type, write
 * versions to dirConfig, and report progress and results to stateListener and the controller's
 * update listener. isCheckingModuleList, loadingList and networkChangeCodes persist across calls
 * and are shared between threads.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.task.ContentHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.NetSourceDownCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownRet
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.env.InnerEnv
import com.heytap.nearx.tangramconfig.kit.DataCallback
import com.heytap.nearx.tangramconfig.kit.KitSdk
import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.util.printHostDesensitize
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import security.SignatureVerifier
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Returns no update result directly. Every outcome leaves through stateListener,
 * controller.innerConfigUpdateListener, iRetryPolicy and dirConfig writes. signatureKey goes to
 * the download tasks and to SignatureVerifier when a kit package is checked.
 */
internal class ConfigsUpdateLogic constructor(
    private val requestV3: CheckUpdateRequestV5,
    private val dirConfig: DirConfig,
    private val controller: TangramConfigCtrl,
    private val stateListener: IConfigStateListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val iRetryPolicy: IRetryPolicy,
    private val signatureKey: String,
    private val iLogic: ILogic
) {
    /**
     * Set once controller.kitHelper.regOberverKitDataChange() reports success. While it stays
     * false, each kit sync in requestUpdateConfigs tries the registration again.
     */
    internal var isEnableIpcReg = AtomicBoolean(false)
    /**
     * Each code is added just before its download or kit load starts and is removed by
     * callConfigItemLoaded. A code added twice needs two removals to disappear.
     */
    private val loadingList = CopyOnWriteArrayList<String>()

    /**
     * A zero-length array used only as the monitor for changes to loadingList.
     */
    private val lock = ByteArray(0)

    /**
     * Holds the codes whose server check is in flight. doCheckUpdateV3 leaves out codes already
     * present, adds the rest under synchronized(isCheckingModuleList), and removes them as soon as
     * the request returns.
     */
    private val isCheckingModuleList = CopyOnWriteArraySet<String>()

    private val logger = controller.logger

    /**
     * Millisecond time of the last request that claimed codes. A call whose codes are all busy
     * still goes ahead once more than 15000 ms have passed since this time.
     */
    private var checkModuleListTimeOut: Long = 0

    /**
     * Filled by downloadConfigV3 during one loadAllUpdateSourceV3 pass. It gets 1 when a wifi-only
     * item meets a non-WIFI network or fails on WIFI, and 0 when a failure happens with network
     * type "UNKNOWN". doCheckUpdateV3 reads it and clears it after a failed pass.
     */
    private val networkChangeCodes = CopyOnWriteArrayList<Int>()

    /**
     * filterConfigKey decides which keys a round actually requests; an empty result stops the
     * round. clearConfigKey releases those keys when doCheckUpdateV3 ends or when either kit
     * callback fires.
     */
    private val configKeysMgr = ConfigKeysList(controller)


    
    /**
     * 后台已删除停用配置或者下发条件发生变更时回调业务
     *
     */
    private fun callOnItemDeleteAndEmergenceV3(item: UpdateConfigItem, configCacheVersion: Int) {
        // Reports failure code -8 with an IllegalArgumentException that carries the code and the
        // given version. The type falls back to 0 when the item has none.
        val message = ("后台已删除停用配置或者下发条件发生变更，配置项code ["
                + item.config_code
                + "]，配置项Version ["
                + configCacheVersion
                + "]，请检查对应配置项是否正确！！")

        // The type?.let branch and the run branch differ only in the type value passed, so exactly
        // one failure callback fires per call.
        item.apply {
            type?.let {
                stateListener.onConfigLoadFailed(it,config_code, -8, IllegalArgumentException(message))
            }?: kotlin.run {
                stateListener.onConfigLoadFailed(0, config_code, -8, IllegalArgumentException(message))
            }
        }
    }


    /**
     * 配置项已存在时回调业务
     *
     */
    private fun callOnItemExistsV3(item: UpdateConfigItem) {
        // Precondition: item.type must be set, because the !! throws otherwise. Reports code -5
        // for items whose cached version makes a download unnecessary.
        stateListener.onConfigLoadFailed(item.type!!, item.config_code, -5,
                IllegalArgumentException("配置项已存在。"))
    }


    /**
     * 请求检查更新失败的回调给业务
     */
    private fun callOnItemLoadingFailed(
        list: List<CheckUpdateConfigItem>
    ) {
        // The current millisecond time becomes the failure id. iRetryPolicy hears about the
        // failure once for the whole batch, then every item gets its own -101 failure with type 0.
        // Each item's config_code must be non-null.
        val failedId = System.currentTimeMillis().toString()
        iRetryPolicy.onCheckUpdateFailed(failedId)
        for (item in list) {
            stateListener.onConfigLoadFailed(0, item.config_code!!, -101,
                IllegalStateException("配置项 ：" + item.config_code + " 请求检查更新出错.....")
            )
        }
    }


    /**
     * 如果当前的id 或者 configid 非法 回调业务
     *
     * @param configId 当前的configId
     * @param configType 当前的配置类型
     *
     * @hide
     */
    private fun callOnItemUnavailable(configId: String?, configType: Int?) {
        // Used when the server answers an item with a non-positive version. It logs a warning and
        // reports -2; a null configType becomes 0 and configId must be non-null.
        var message = "非法的产品id 或 配置项code ["+configId +"]，请检查配置后台对应配置项是否正确！！"

        logger.w("DataSource", message, null)
        stateListener.onConfigLoadFailed(configType?:0, configId!!, -2,
            IllegalArgumentException(message)
        )
    }



    /**
     * Checks a kit-delivered signed package and unpacks its payload into a temp_config file for
     * configId. It returns the new path, or "" when the path is null, reading or writing fails, or
     * the signature does not match.
     */
    private fun checkAndCopyFile(filePath: String?, configId: String?): String {
        var readSource: BufferedSource? = null
        // A null filePath skips the block, and the trailing ?: turns the null into "". Any
        // exception inside becomes a failure handled by getOrElse.
        return filePath?.runCatching {
            val fileSource = File(filePath).toSource().toBuffer()
            readSource = fileSource

            // The header is read strictly in order: two shorts skipped, the pack length, the
            // signature-length short, that many bytes skipped, the version int, then one byte
            // skipped. Changing the order or a width shifts every later field.
            fileSource.readShort()
            fileSource.readShort()
            val packLength = fileSource.readInt()
            val signatureLength = fileSource.readShort()
            fileSource.readByteArray(signatureLength.toLong())
            val version = fileSource.readInt()
            fileSource.readByte() // skip one byte

            // Signature length is derived from the header. For example, packLength 300 and
            // signatureLength 40 give 300 - 2 - 40 - 5 = 253 signature bytes. Everything after the
            // signature is the payload.
            val signature = fileSource.readByteArray((packLength - 2 - signatureLength - 5).toLong())
            // readByteArray() with no count drains the rest of the buffer, so the payload is
            // whatever follows the signature.
            val tempContent = fileSource.readByteArray()
            fileSource.close()


            // runCatching is inline, so this return leaves checkAndCopyFile itself with "". The
            // source file is not deleted in that case.
            if (!SignatureVerifier.verify(signatureKey, tempContent, signature)) {
                return ""
            }
            // A null configId leaves outFilePath null. File(null) then throws
            // NullPointerException, which runCatching turns into "".
            val outFilePath = configId?.let {
                dirConfig.filePath(it, version, endfix = "temp_config")
            }
            // The output path is built from the version read out of the package header, not from
            // any version passed in.
            val sink = File(outFilePath).toSink().toBuffer()
            sink.write(tempContent)
            sink.flush()
            sink.close()
            // The source is deleted only after the payload has been flushed and closed. Any
            // earlier failure leaves the source file in place.
            File(filePath).delete() // 删除源文件
            outFilePath
        }?.getOrElse {
            // Closes the reader if the failure happened before fileSource.close(). Errors from
            // that close are ignored, and the method still returns "".
            runCatching { readSource?.close() }
            ""
        } ?: ""
    }

    /**
     * 校验本地配置文件的存在性
     *
     * @param keyList
     * @hide
     */
    private fun checkConfigList(keyList: List<String>): Boolean {
        // Returns true when every non-empty code has some locally recorded max version. Null or
        // empty codes are skipped, so an empty list gives true.
        for (code in keyList) {
            if (!code.isNullOrEmpty()) {
                val configMaxVersion = configMaxVersion(code)
                // Int.MIN_VALUE from dirConfig is treated as "no local copy of this code". One
                // such code is enough to return false.
                if (configMaxVersion == Int.MIN_VALUE) {
                    print("checkConfigList 本地没有的配置configcode : $code")
                    return false
                }
            }
        }
        return true
    }


    /**
     * 校验请求与响应的configcode是否对齐
     *
     * @param willCheckList
     * @param responseV3
     * @return 成功返回true，否则返回false
     */
    private fun checkResponseConfigCodeV3(
        willCheckList: List<CheckUpdateConfigItem>,
        responseV3: CheckUpdateConfigResponse
    ): Boolean {
        // Every requested code must appear among the response item codes. The first missing one is
        // reported with -11 and type 0, and the method returns false.
        val responseConfigIds = CopyOnWriteArrayList<String?>()
        // A null or empty item list skips the comparison and returns true.
        if (responseV3.item != null && responseV3.item!!.isNotEmpty()) {
            for (response in responseV3.item!!) {
                responseConfigIds.add(response.config_code)
            }
            for (checkUpdate in willCheckList) {
                if (!responseConfigIds.contains(checkUpdate.config_code)) {
                    val errorMsg =
                        ("response config_code:" + responseConfigIds + " no match request config_code:"
                                + checkUpdate.config_code + ", response data:" + responseV3.item)
                    stateListener.onConfigLoadFailed(0, checkUpdate.config_code!!, -11, IllegalStateException(errorMsg))
                    return false
                }
            }
        }
        return true
    }


    /**
     * 获取configRes 最新下发的完整版本。
     *
     * @param configCode
     * @hide
     */
    private fun configMaxVersion(configCode: String): Int {
        // Reads the latest delivered complete version from dirConfig. requestUpdateConfigs sends
        // it as config_version, and checkConfigList uses it to test whether a local copy exists.
        return dirConfig.configMaxVersion(configCode)
    }

    /**
     * 获取configRes 最新下发的可用版本。
     *
     * @param configCode
     * @hide
     */
    private fun configVersion(configCode: String): Int {
        // Reads the usable cached version. Both loaders compare it with the remote version, and
        // requestUpdateConfigs sends it as version.
        return dirConfig.configVersion(configCode)
    }


    @Throws(IOException::class)
    private fun copyKitToLocal(
        filePath: String?,
        configData: ConfigData?
    ): String {
        // The target name comes from configData's id and version with the temp_file suffix.
        // configData, its configId and its configVersion must all be non-null, because the !!
        // throws otherwise.
        val outFilePath = dirConfig.filePath(
            configData?.configId!!,
            configData?.configVersion!!,
            endfix = "temp_file"
        )
        print("copyKitToLocal $filePath")
        val outputData = File(outFilePath)
        // A null or missing filePath makes File or source() throw. The exception leaves this
        // method and is caught by loadKitConfig.
        val fileSource = File(filePath).source()
        val bufferSource: BufferedSource = fileSource.buffer()

        // The outer use closes the source and the inner use closes the sink, even when writeAll
        // fails. The bytes are copied unchanged and the source file is kept.
        bufferSource.use {
            val bufferSink: BufferedSink = outputData.sink().buffer()
            bufferSink.use { sink ->
                sink.writeAll(bufferSource)
            }
        }
        print("copyKitToLocal ${outputData.name}")
        return outFilePath
    }


    /**
     * Maps items to their codes in the original order and keeps duplicates. A null or empty list
     * gives an empty list.
     */
    private fun cvtItemList2List(updateList: List<UpdateConfigItem>?): List<String> {
        val codeList = ArrayList<String>()
        if (updateList != null && updateList.isNotEmpty()) {
            updateList.forEach {
                codeList.add(it.config_code)
            }
        }
        return codeList
    }


    /**
     * Items without updateConfigItem or config_code are skipped. Any exception during the walk
     * yields an empty list.
     */
    private fun cvtReItemList2List(updateList: List<RemoteKitItem>?): List<String>  {
        return kotlin.runCatching {
            val codeList = ArrayList<String>()
            if (updateList != null && updateList.isNotEmpty()) {
                updateList.forEach {
                    it.updateConfigItem?.config_code?.let {
                        codeList.add(it)
                    }
                }
            }
            codeList
        }.getOrElse {
            arrayListOf()
        }
    }

    /**
     * Runs one server check. It claims the requested codes and builds the product URL, then calls
     * requestV3 synchronously. The result is handled in one of four ways: a null response ends
     * with progress only; error_code 200 with a product uses the first product; 200 without
     * products means nothing needs updating; any other code reports every item as failed. The
     * finally block always reports progress 100 and releases keyListOrinal from configKeysMgr.
     */
    private fun doCheckUpdateV3(
            context: Context,
            willCheckList: List<CheckUpdateConfigItem>,
            productId: String,
            keyListOrinal: List<String>
    ) {
        // 100 is used for every final progress report in this method.
        val progress: Int = 100
        // With network disabled, only progress 100 is reported, and the finally block reports it
        // again.
        try {
            print("doCheckUpdateV3 will checking $willCheckList")
            print("doCheckUpdateV3 will checking $keyListOrinal")

            //数据网络控制，数据网络禁用不进行拉取请求
            if (controller.isNetworkAvailable()) {
                print("doCheckUpdateV3 will checking under network is OK !")

                print("will checking " + isCheckingModuleList, "RequestV3")
                var responseCheckList: ArrayList<CheckUpdateConfigItem>
                // Only codes not already being checked are kept. Claiming and filtering happen
                // under one lock, so two concurrent calls never both claim the same code.
                synchronized(isCheckingModuleList) {
                    responseCheckList = ArrayList()
                    willCheckList.forEach {
                        if (!isCheckingModuleList.contains(it.config_code)) {
                            responseCheckList.add(it)
                        }
                    }
                    // Worked cases: all codes busy and last claim 5 s ago means an empty list and
                    // requestTimeOut false, so the method returns. The same at 20 s goes ahead
                    // with an empty list and resets the timer. A non-empty list always goes ahead.
                    var requestTimeOut = System.currentTimeMillis() - checkModuleListTimeOut > 15 * 1000
                    if (!(responseCheckList.isEmpty() && !requestTimeOut)) {
                        checkModuleListTimeOut = System.currentTimeMillis()
                        // onConfigVersionChecking fires once per newly claimed code, while the
                        // lock is still held.
                        isCheckingModuleList.addAll(responseCheckList.map {
                            // 检查更新过程中通过回调函数告知用户此配置正在检查更新中
                            stateListener.onConfigVersionChecking(it.config_code.toString())
                            it.config_code
                        })
                    } else {
                        // This return happens inside the inline synchronized block, so it leaves
                        // doCheckUpdateV3 and the finally block still runs.
                        print("doCheckUpdateV3 没有配置需要更新,或者当前配置正在更新")
                        return
                    }
                }

                print("will checking $responseCheckList", "RequestV3")

                // A base URL that already contains the "/v5/sdk/%scheckUpdate" template is used as
                // is; otherwise the template is appended. InnerEnv then receives the result
                // together with productId plus "/".
                val baseUrl = areaHost.configUpdateUrl

                print("will url $baseUrl", "RequestV3")

                var url = baseUrl
                url = if (baseUrl.contains("/v5/sdk/%scheckUpdate", false)) {
                    InnerEnv.getSingleProductConfigUpdateUrls(baseUrl, productId + "/")
                } else {
                    val newBaseUrl = baseUrl + "/v5/sdk/%scheckUpdate"
                    print("will add url $newBaseUrl", "RequestV3")
                    InnerEnv.getSingleProductConfigUpdateUrls(newBaseUrl, productId + "/")
                }

                print("++ will url : $url", "RequestV3")

                // This request blocks the current IO thread; dirConfig.dimen() is sent along with
                // the claimed items.
                val batchResponse: BatchCheckUpdateConfigResponse? = requestV3.requestUpdateConfig(context, url, responseCheckList,
                        dirConfig.dimen())

                // Codes are released as soon as the request returns and before the response is
                // examined. A new check for the same codes can therefore start while this round is
                // still downloading.
                synchronized(isCheckingModuleList) {
                    isCheckingModuleList.removeAll(responseCheckList.map {
                        it.config_code
                    })
                }

                // The finally block repeats the progress 100 report.
                if (batchResponse == null) {
                    print("batchResponse is null , update exception : $responseCheckList", "Request")
                    controller.updateProgress(progress)
                    return
                }

                var responseV3: CheckUpdateConfigResponse? = null
                // Only the first product in the batch is used.
                if (batchResponse.error_code?.toInt() == 200
                    && batchResponse.product != null
                    && batchResponse.product!!.size > 0
                ) {
                    // 只有一个
                    responseV3 = batchResponse.product!![0]
                } else {
                    // Success with no product entries is reported as "noneedupdate" to both the
                    // update-after and the progress listeners.
                    if (batchResponse.error_code?.toInt() == 200) {
                        print("batchResponse local configs is newest, nothing configs $responseCheckList need to update !", "Request")
                        controller.innerConfigUpdateListener
                            .onConfigUpdateAfter(ConfigVersionInfo("noneedupdate", -1, 0, 0, 0))
                        updateProgress(CheckupdateInfo(keyListOrinal, progress), ConfigVersionInfo("noneedupdate", -1, 0, 0, 0))
                        return
                    }
                }

                // Reached when error_code is not 200. Every claimed item gets -101 and the retry
                // policy records one failure.
                if (responseV3 == null) {
                    print("responseV3 is null , can not update configs : $responseCheckList", "Request")
                    callOnItemLoadingFailed(responseCheckList)
                    updateProgress(CheckupdateInfo(keyListOrinal, progress), ConfigVersionInfo("noneedupdate", -1, 0, 0, 0))
                    return
                }

                // A non-empty item list leads to download handling. An empty one reports every
                // claimed item as failed but still records a positive product version.
                val responseList = responseV3.item
                if (responseList != null && responseList.isNotEmpty()) {
                    //请求的maxVersion = 0 时表示配置不可用
                    val maxVersion = responseV3.product_version
                    if (maxVersion != null) {
                        // A positive product version means the items are usable. A value of 0 or
                        // below means only the items whose version is 0 or below are reported
                        // unavailable with -2, which requires each item's version to be non-null.
                        if (maxVersion.toInt() > 0) {
                            val productVersion = responseV3.product_version!!.toInt()
                            // Progress 4 sits just below the 5 percent floor that
                            // loadAllUpdateSourceV3 applies to its first report.
                            updateProgress(
                                CheckupdateInfo(productVersion, productId, keyListOrinal, cvtItemList2List(responseList), 4),
                                ConfigVersionInfo(
                                    "noneedupdate", -1, 0,
                                    0, 0
                                )
                            )
                            // Only a fully successful pass stores the product version, resets
                            // netWorkChangeState to -1, sends the "updatefinish" progress and
                            // tells the retry policy it succeeded.
                            if (loadAllUpdateSourceV3(keyListOrinal, context, responseV3.item!!, productId, responseV3)) {
                                dirConfig.updateProductVersion(responseV3.product_version!!.toInt())
                                dirConfig.netWorkChangeState = -1
                                val production = responseV3.product_version!!.toInt()
                                updateProgress(
                                    CheckupdateInfo(production, productId, keyListOrinal, cvtItemList2List(responseV3.item!!), 100),
                                    ConfigVersionInfo(
                                        "updatefinish", -1, 0,
                                        0, 0
                                    )
                                )
                                iRetryPolicy.onRetrySuccess()
                            } else {
                                // After a failed pass, state 1 records that a wifi-related code
                                // was seen, otherwise 0. The list is cleared so the next pass
                                // starts empty.
                                if (networkChangeCodes.contains(1)) {
                                    dirConfig.netWorkChangeState = 1
                                } else {
                                    dirConfig.netWorkChangeState = 0
                                }
                                networkChangeCodes.clear()

                                // The retry policy hears of the failure unless state is 1 and
                                // netWorkChangeSettingState is true.
                                if (!(dirConfig.netWorkChangeState == 1 && dirConfig.netWorkChangeSettingState)) {
                                    iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
                                }
                            }
                            // Runs after both a successful and a failed pass, but not for a
                            // non-positive product version.
                            dirConfig.clearOtherConditionsConfig()
                        } else {
                            print("unavailable checkUpdate Request, maxVersion is 0", "Request")
                            responseV3.item?.let { list ->
                                list.filter {
                                    it.version!! <= 0
                                }.forEach {
                                    callOnItemUnavailable(it.config_code, it.type?.toInt())
                                }
                            }
                        }
                        return
                    }
                    // A null product_version ends up here and gets the same per-item unavailable
                    // reporting as a non-positive one.
                    print("unavailable checkUpdate Request, maxVersion is 0", "Request")
                    responseV3.item?.let { list ->
                        list.filter {
                            it.version!! <= 0
                        }.forEach {
                            callOnItemUnavailable(it.config_code, it.type?.toInt())
                        }
                    }

                    return
                } else {
                    // The server returned no items. callOnItemLoadingFailed reports every claimed
                    // code with -101 and notifies the retry policy once.
                    print("config update list is empty, need not to pull new configs", "Request")
                    callOnItemLoadingFailed(responseCheckList)

                    val remoteMaxVersion = responseV3.product_version
                    if (remoteMaxVersion != null) {
                        if (remoteMaxVersion.toInt() > 0) {
                            val serverVersion = remoteMaxVersion.toInt()
                            dirConfig.updateProductVersion(serverVersion)
                        }
                    }

                    // A null product_version makes this !! throw, which lands in the catch block
                    // below.
                    val productVersion = responseV3.product_version!!.toInt()

                    updateProgress(CheckupdateInfo(productVersion, productId, keyListOrinal, cvtItemList2List(responseV3.item!!), 100))
                    return
                }
            } else {
                print("business forbid network using !")
                controller.updateProgress(progress)
            }
        } catch (throwable: Throwable) {
            // Any exception in the round produces a "noneedupdate" progress report and goes to
            // iLogic. A null message is passed as "".
            updateProgress(CheckupdateInfo(keyListOrinal, progress), ConfigVersionInfo(
                "noneedupdate", -1, 0,
                0, 0
            ))
            print("checkUpdateRequest failed exist exception !", "Request")
            iLogic.onUnexpectedException(throwable.message?:"", throwable)
        } finally {
            // Progress 100 is reported here even if a final progress was already sent. The keys
            // are released so later rounds can request them again.
            print("checkUpdateRequest end !")
            controller.updateProgress(progress)
            configKeysMgr.clearConfigKey(keyListOrinal)
        }
    }


    /**
     * V3 接口加载配置资源并将配置资源通知给业务方
     *
     * @param config
     * @return 下载并处理成功返回true，否则返回false
     */
    private fun downloadConfigV3(
        context: Context,
        config: UpdateConfigItem,
        responseV3: CheckUpdateConfigResponse
    ): Boolean {
        // Loads one server item. The network type is read once before downloading, and stat
        // collects step, success and error for this item.
        val netWorkState = DeviceInfo.getNetworkType(context)
        val stat = iLogic.newStat(config)
        val functionTag = "Down[${config.config_code}]"
        var dataValid = false
        print("检查网络状态: 当前为「${if (config.download_under_wifi?.toInt() == 1) "仅Wifi下载" else "有网络均可下载"}」", functionTag)
        // The wifi-only gate. When download_under_wifi is 1 and the network is not "WIFI", it
        // records 1 in networkChangeCodes, sets taskStep to -12, and reports the failure to both
        // listeners. It then returns false without downloading and without sending a stat report.
        if (config.download_under_wifi != null && config.download_under_wifi?.toInt() == 1) {
            if (config.download_under_wifi?.toInt() != 1 || netWorkState != "WIFI") {
                networkChangeCodes.add(1)
                stat.taskStep = -12
                stateListener.onConfigLoadFailed(config.type!!.toInt(), config.config_code, stat.taskStep, IllegalStateException("当前设备网络类型 [$netWorkState] 与下载配置项：${config.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."))

                // The reported version follows this rule throughout the file: when version is
                // above 0 it is config_version, otherwise version itself. For example, version 7
                // with config_version 3 reports 3, and version -1 reports -1.
                controller.innerConfigUpdateListener.onConfigUpdateFailed(ConfigVersionInfo(config.config_code, config.type!!.toInt(), config.version!!.toInt(),
                    if (config.version!!.toInt() > 0) config.config_version!!.toInt() else config.version!!.toInt(), responseV3.product_version!!.toInt(), "当前设备网络类型 [$netWorkState] 与下载配置项：${config.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."))

                return dataValid
            }
        }

        var throwable: Throwable? = null
        try {
            // Items carrying inline content are built locally by ContentHandleCloudTask. All
            // others are fetched by NetSourceDownCloudTask, using the retry count from
            // iRetryPolicy.
            val tempConfigFile: SourceDownRet = config.content?.let { content ->
                ContentHandleCloudTask(this.dirConfig, stat, config, signatureKey).execute()
            } ?: kotlin.run {
                NetSourceDownCloudTask(
                    this.dirConfig,
                    this.httpClient, stat, config, this.signatureKey, this.iRetryPolicy.getRetryTime().toInt()
                ).execute()
            }
            // The type dispatch runs only for a valid download. The method's final result is still
            // decided by stat.isSuccess in the finally block.
            dataValid = tempConfigFile.isDataValid
            if (dataValid) {
                print("配置项 [${tempConfigFile.updateConfig?.configId}]下载校验成功，文件目录为: ${tempConfigFile.tempConfigFile}", functionTag)
                // An unknown type is only logged. Whether the item counts as loaded then depends
                // on what stat recorded.
                when {
                    config.type?.toInt() == 2 -> {
                        //压缩文件解压到某文件目录
                        print("解压配置项[${tempConfigFile.updateConfig?.configId}] 并存放至文件目录", functionTag)
                        FileHandleCloudTask(dirConfig, tempConfigFile, stat).execute()
                    }
                    config.type?.toInt() == 1 -> {
                        //存前置数据库表
                        print("解压配置项[${tempConfigFile.updateConfig?.configId}] 并存放至 数据库", functionTag)
                        DatabaseHandleCloudTask(dirConfig, tempConfigFile, stat).execute()
                    }
                    config.type?.toInt() == 3 -> {
                        //存放至插件包目录
                        print("解压配置项[${tempConfigFile.updateConfig?.configId}] 存放至插件包目录", functionTag)
                        PluginFileHandlerCloudTask(dirConfig, tempConfigFile, stat).execute()
                    }
                    else -> {
                        //未知的配置项type ，未知下载结果
                        print("未知的配置项${tempConfigFile.updateConfig?.configId}]，解压失败", functionTag)
                    }
                }
            } else {
                print("配置项 [${tempConfigFile.updateConfig?.configId}] 下载失败...", functionTag)
            }
        } catch (t: Throwable) {
            // The exception is kept so stat can record it in the finally block, instead of leaving
            // the method.
            throwable = t
        } finally {
            // The nested try/finally makes sure the success or failure branch still runs even if
            // stat.onException throws.
            try {
                throwable?.let {
                    stat.onException(it)
                }
            } finally {
                // Only a successful stat stores the new max version and fires onConfigUpdateAfter.
                // This branch decides the return value.
                if (stat.isSuccess) {
                    print(
                        "cloudConfig:[${config.config_code}].... 下载成功了, 更新configcode:${config.config_code}的config_max_version:${config.version}",
                        functionTag
                    )
                    dirConfig.updateConfigMaxVersion(config.config_code, if (config.version!!.toInt() > 0) config.config_version!!.toInt() else config.version!!.toInt())
                    controller.innerConfigUpdateListener.onConfigUpdateAfter(ConfigVersionInfo(
                        config.config_code,
                        config.type!!.toInt(), config.version!!.toInt(), if (config.version!!.toInt() > 0) config.config_version!!.toInt() else config.version!!.toInt(), responseV3.product_version!!.toInt()
                    ))

                    dataValid = true
                } else {
                    // A failure goes to both listeners with stat's step and error message, then
                    // the current network type is noted for doCheckUpdateV3.
                    stateListener.onConfigLoadFailed(config.type!!.toInt(), config.config_code, stat.taskStep, IllegalStateException("下载失败异常配置项：${config.config_code}, 错误信息 ：message-> ${stat.errorMessage}"))
                    controller.innerConfigUpdateListener.onConfigUpdateFailed(ConfigVersionInfo(
                        config.config_code,
                        config.type!!.toInt(), config.version!!.toInt(), if (config.version!!.toInt() > 0) config.config_version!!.toInt() else config.version!!.toInt(), responseV3.product_version!!.toInt(), "下载失败异常配置项：${config.config_code}, 错误信息 ：message-> ${stat.errorMessage}"))
                    dataValid = false
                    // 下载失败后记录当前网络状态
                    val currentNetWorkState = DeviceInfo.getNetworkType(context)
                    print("cloudConfig:[${config.config_code}].... 下载失败了,当前网络状态：$currentNetWorkState", functionTag)
                    // "UNKNOWN" adds 0. A wifi-only item that failed while on "WIFI" adds 1.
                    if (currentNetWorkState == "UNKNOWN") {
                        networkChangeCodes.add(0)
                    }
                    if (currentNetWorkState == "WIFI" && config.download_under_wifi?.toInt() == 1) {
                        networkChangeCodes.add(1)
                    }
                }
                // The stat map is recorded only when toMap returns non-null, under fixed event
                // ids.
                val reportStat = stat.toMap(context)
                if (reportStat != null) {
                    iLogic.recordCustomEvent(context, "10010", "10011", reportStat)
                }
            }
        }
        return dataValid
    }

    /**
     * 配置拉取与解压
     *
     * @param updateList 下发的配置项集合
     */
    private fun loadAllUpdateSourceV3(
        keyList: List<String>,
        context: Context,
        updateList: List<UpdateConfigItem>,
        productId: String,
        responseV3: CheckUpdateConfigResponse
    ): Boolean {
        // Walks the server items in order, runs the version rules for each, and reports progress
        // after each item. It returns true only when no started download failed.
        val totalSize = updateList.size
        var index = 0
        var totalLoadSuccess = true

        // Items with a null version are left out. totalSize still counts them, so progress
        // percentages use the full list size.
        val hideConfigList = ArrayList<UpdateConfigItem>()
        updateList.forEach {
            try {
                if (null == it.version) {
                    return@forEach
                }
                hideConfigList.add(it)
            } catch (ignore: Throwable) {
            }
        }
        // Rules for a positive remote version: equal to the cached version with no inline content
        // reports -5. A cached version at or below the remote one downloads. A higher cached
        // version reports -8 for type 3 and -5 otherwise.
        for (config in hideConfigList) {
            var maxVersionRemote = 0
            var configCacheVersion = 0
            // A remote version of 0 or below is written to both stored versions before branching.
            // The cached version is read first, so configCacheVersion keeps the old value. A
            // failure here skips the item without advancing index.
            try {
                maxVersionRemote = config.version?.toInt() ?: 0
                configCacheVersion = configVersion(config.config_code)
                if (maxVersionRemote <= 0) {
                    dirConfig.updateConfigMaxVersion(config.config_code, config.version!!.toInt())
                    dirConfig.updateConfigVersion(config.config_code, config.version!!.toInt())
                }
            } catch (e: Throwable) {
                continue
            }
            index++
            if (maxVersionRemote > 0) {
                // Worked cases: cache 5 and remote 7 downloads. Cache 7, remote 7 and no content
                // reports -5. Cache 7, remote 7 with inline content downloads again. Cache 9 and
                // remote 7 reports -8 or -5 depending on type.
                if ((configCacheVersion == maxVersionRemote) && config.content == null) {
                    /**
                     * 当前版本已是最新版本
                     */
                    callOnItemExistsV3(config)
                } else if (configCacheVersion <= maxVersionRemote) {
                    /**
                     * 当前版本小于最大可用版本，下载可用版本资源，
                     * 同时通知用户正在下载的版本
                     */
                    print("start download ConfigItem: ${config.printHostDesensitize()}", "Down[${config.config_code}]")
                    stateListener.onConfigNewVersion(config.type!!.toInt(), config.config_code, maxVersionRemote)
                    //正在下载中的configcode
                    synchronized(lock) {
                        loadingList.add(config.config_code)
                    }
                    val positive = downloadConfigV3(context, config, responseV3)
                    if (!positive) {
                        totalLoadSuccess = false
                    }
                } else {
                    /**
                     * 当前版本大于最大可用版本
                     */
                    if (config.type?.toInt() == 3) {
                        callOnItemDeleteAndEmergenceV3(config, configCacheVersion)
                    } else {
                        callOnItemExistsV3(config)
                    }

                }
            } else if (maxVersionRemote == -1) {
                // -1 marks a withdrawn item. Type 3 is reported with -8; other types have their
                // cached file removed when one exists.
                if (config.type?.toInt() == 3) {
                    callOnItemDeleteAndEmergenceV3(config, configCacheVersion)
                } else {
                    val configId = config.config_code
                    // An explicit type wins. A missing type is inferred by probing the type-1 path
                    // and then the type-2 path, and stays 3 if neither file exists.
                    var type: Int = config.type?.toInt() ?: 3
                    if (config.type == null) {
                        val oddPath = dirConfig.filePath(configId, configVersion(configId), 1)
                        val odd = File(oddPath)
                        if (odd.exists()) {
                            type = 1
                        } else {
                            val oddPath = dirConfig.filePath(configId, configVersion(configId), 2)
                            val odd = File(oddPath)
                            if (odd.exists()) {
                                type = 2
                            }
                        }
                    }
                    val configCachePath = dirConfig.filePath(configId, configVersion(configId),  type)
                    val configCacheFile = File(configCachePath)
                    // An existing cache file is cleared and reported through onConfigUpdated with
                    // version -1 and the old path. A missing file is reported with -8 and version
                    // -1.
                    if (configCacheFile.exists()) {
                        dirConfig.clearConfig(configId, type,configCacheFile)
                        print("start delete local ConfigItem: $configCacheFile", "Clean")
                        stateListener.onConfigUpdated(
                            type,
                            configId,
                            maxVersionRemote,
                            configCacheFile.path
                        )
                    } else {
                        print("unavailable module was found $configId", "Clean")
                        callOnItemDeleteAndEmergenceV3(config, maxVersionRemote)
                    }
                }
            } else if (maxVersionRemote == -2) {
                // -2 reports -2 and 0 reports -3, both falling back to type 0. Other negative
                // values get no callback, only the progress report below.
                val notFoundMsg =
                    "非法的产品id 或 配置项code [" + config.config_code + "]，请检查配置后台对应配置项是否正确！！"

                logger.w("DataSource", notFoundMsg, null)
                stateListener.onConfigLoadFailed(config.type?.toInt()?:0, config.config_code, -2,
                    IllegalArgumentException(notFoundMsg)
                )

            } else if (maxVersionRemote == 0) {
                val fourZeroMsg =
                    ("后台已停用配置，配置项code [" + config.config_code
                            + "]，请检查对应配置项是否正确！！")

                logger.w("DataSource", fourZeroMsg, null)
                stateListener.onConfigLoadFailed(config.type?.toInt() ?: 0, config.config_code, -3,
                    IllegalArgumentException(fourZeroMsg)
                )
            }
            // Percent is index divided by totalSize, clamped to between 5 and 99. For example, 1
            // of 40 gives 2.5 and becomes 5; 3 of 3 gives 100 and becomes 99; 2 of 3 gives 66.67
            // and toInt yields 66.
            var percent = (index.toFloat() / totalSize.toFloat()) * 100.0f
            if (percent < 5.0f)
                percent = 5.0f
            if (percent >= 100.0f) {
                percent = 99.0f
            }
            // Failures while building the progress report, such as a null product_version, are
            // logged and do not stop the loop.
            try {
                print("start update progress percent : $percent", "Down[${config.config_code}]")
                updateProgress(
                    CheckupdateInfo(
                        responseV3.product_version!!.toInt(),
                        productId,
                        keyList,
                        cvtItemList2List(responseV3.item!!),
                        percent.toInt()
                    ), ConfigVersionInfo(config.config_code, config.type?.toInt()?:0, config.version!!.toInt(),
                        if (config.version!!.toInt() > 0) config.config_version!!.toInt() else config.version!!.toInt(), responseV3.product_version!!.toInt())
                )
            } catch (e: Throwable) {
                print("start update progress throwable : $e", "Down[${config.config_code}]")
            }
        }
        // The last check time is saved under productId plus "-lastCheckUpdateTime" only when every
        // started download succeeded.
        if (totalLoadSuccess) {
            /**
             * 更新最后一次检查更新的时间
             */
            val nTime = System.currentTimeMillis()
            controller.discreteTimeManager.updateLastCheckUpdateTimeWithSP("$productId-lastCheckUpdateTime", nTime)
        }
        return totalLoadSuccess
    }


    private fun updateProgress(
        checkupdateInfo: CheckupdateInfo,
        config: ConfigVersionInfo = ConfigVersionInfo(false, "")) {
        // Without an explicit ConfigVersionInfo, the default built from (false, "") is sent.
        controller.innerConfigUpdateListener?.let { it.onConfigUpdateProgress(checkupdateInfo, config) }
    }

    /**
     * kit模式配置拉取与解压
     *
     * @param updateList kit同步下发的配置项集合
     */
    private fun loadAllKitSource(
        keyList: List<String>,
        context: Context,
        updateList: List<RemoteKitItem>,
        productId: String,
        productVersion: Int
    ): Boolean {
        // Applies the same version rules as loadAllUpdateSourceV3 to kit items, and loads each
        // through loadKitConfig. The product version comes from the kit response instead of a
        // server reply. Unlike the server path, items with a null version are not skipped.
        var index = 0
        val total = updateList.size
        var totalLoadSuccess = true
        for (config in updateList) {
            // A missing version counts as 0 and is reported with -3. config_code must be non-null,
            // because the !! on configCode throws otherwise.
            val maxVersionRemote = config.updateConfigItem?.version ?: 0
            val configCode = config.updateConfigItem?.config_code
            val configCacheVersion = configVersion(configCode!!)

            print("loadAllKitSource config code : ${config.updateConfigItem?.config_code}")
            print("loadAllKitSource local configCacheVersion : $configCacheVersion")
            print("loadAllKitSource kit : ${config.updateConfigItem?.config_version}")

            index++
            if (maxVersionRemote > 0) {
                // Worked cases match the server path: cache 5 and remote 7 loads, while cache 7
                // and remote 7 with no content reports -5.
                if ((configCacheVersion == maxVersionRemote) && config?.updateConfigItem?.content == null) {
                    /**
                     * 当前版本已是最新版本
                     */
                    config?.updateConfigItem?.let { callOnItemExistsV3(it) }
                } else if (configCacheVersion <= maxVersionRemote) {
                    /**
                     * 当前版本小于最大可用版本，加载可用版本资源，
                     * 同时通知用户正在下载的版本
                     */
                    print("start download ConfigItem: $config", "Down[${config.updateConfigItem!!.config_code}]")
                    stateListener.onConfigNewVersion(config?.updateConfigItem?.type!!.toInt(), config?.updateConfigItem!!.config_code, maxVersionRemote)
                    //正在下载中的configcode
                    synchronized(lock) {
                        loadingList.add(config.updateConfigItem!!.config_code)
                    }
                    val positive = loadKitConfig(context, config, productVersion)
                    if (!positive) {
                        // Any failed load turns the overall result false, which skips the
                        // last-check-time update and the product version store.
                        totalLoadSuccess = totalLoadSuccess && positive
                    }
                } else {
                    /**
                     * 当前版本大于最大可用版本
                     */
                    if (config.updateConfigItem?.type?.toInt() == 3) {
                        callOnItemDeleteAndEmergenceV3(config.updateConfigItem!!, configCacheVersion)
                    } else {
                        config?.updateConfigItem?.let { callOnItemExistsV3(it) }
                    }

                }
            } else if (maxVersionRemote == -1) {
                if (config?.updateConfigItem?.type?.toInt() == 3) {
                    config?.updateConfigItem?.let { callOnItemDeleteAndEmergenceV3(it, configCacheVersion) }
                } else {
                    val configId = config.updateConfigItem!!.config_code
                    var type: Int = 3
                    // Without a type on the item, the type is probed from the type-1 and then
                    // type-2 cache paths and defaults to 3. Otherwise the item's type is used.
                    if (config.updateConfigItem?.type == null) {
                        val oddPath = dirConfig.filePath(configId, configVersion(configId), 1)
                        val odd = File(oddPath)
                        if (odd.exists()) {
                            type = 1
                        } else{
                            val oddPath = dirConfig.filePath(configId, configVersion(configId), 2)
                            val odd = File(oddPath)
                            if (odd.exists()) {
                                type = 2
                            }
                        }
                    } else {
                        type = config?.updateConfigItem!!.type!!.toInt()
                    }
                    val configCachePath = dirConfig.filePath(configId, configVersion(configId),  type)
                    val configCacheFile = File(configCachePath)
                    if (configCacheFile.exists()) {
                        dirConfig.clearConfig(configId, type,configCacheFile)
                        print("start delete local ConfigItem: $configCacheFile", "Clean")
                        // Reporting a cleared file needs sourceDownRet to be non-null, because the
                        // !! throws otherwise. The callback fires only when it carries an
                        // updateConfig.
                        val updateConfig = config.sourceDownRet!!.updateConfig
                        if (updateConfig != null) {
                            stateListener.onConfigUpdated(
                                updateConfig,
                                configCacheFile.path
                            )
                        }
                    } else {
                        print("unavailable module was found $configId", "Clean")
                        config?.updateConfigItem?.let { callOnItemDeleteAndEmergenceV3(it, maxVersionRemote) }
                    }
                }
            } else if (maxVersionRemote == -2) {
                // -2 is reported with type 0 through callOnItemUnavailable.
                val configId = config.updateConfigItem!!.config_code
                this.callOnItemUnavailable(configId, 0)
            } else if (maxVersionRemote == 0) {
                val message =
                    "后台已停用配置，配置项code [" + config.updateConfigItem!!.config_code + "]，请检查对应配置项是否正确！！"

                logger.w("DataSource", message, null)
                stateListener.onConfigLoadFailed(0, config.updateConfigItem!!.config_code,
                        -3,
                    IllegalArgumentException(message)
                )
            }
            // The same 5 to 99 clamp as the server path, applied over the full kit item count.
            var percent = (index.toFloat() / total.toFloat()) * 100.0f
            if (percent < 5.0f)
                percent = 5.0f
            if (percent >= 100.0f) {
                percent = 99.0f
            }
            try {
                print("start update progress percent : $percent", "Down[${config.updateConfigItem?.config_code}]")
                // Progress lists the codes of every kit item and uses the kit's product version.
                // Failures here are only logged.
                updateProgress(
                    CheckupdateInfo(
                        productVersion,
                        productId,
                        keyList,
                        cvtReItemList2List(updateList),
                        percent.toInt()
                    ), ConfigVersionInfo(config.updateConfigItem!!.config_code, config.updateConfigItem!!.type!!.toInt(), config.updateConfigItem!!.version!!.toInt(),
                        if (config.updateConfigItem!!.version!!.toInt() > 0) config.updateConfigItem!!.config_version!!.toInt() else config.updateConfigItem!!.version!!.toInt(), productVersion)
                )
            } catch (e: Throwable) {
                print("start update progress throwable : $e", "Down[${config.updateConfigItem?.config_code}]")
            }
        }
        if (totalLoadSuccess) {
            /**
             * 更新最后一次检查更新的时间
             */
            val nTime = System.currentTimeMillis()
            controller.discreteTimeManager.updateLastCheckUpdateTimeWithSP("$productId-lastCheckUpdateTime", nTime)
        }
        return totalLoadSuccess
    }


    /**
     * 加载kit模式下的配置资源并将结果通知给业务方
     *
     * @param config
     * @return 处理成功返回true，否则返回false
     */
    private fun loadKitConfig(
            context: Context,
            config: RemoteKitItem,
            productVersion: Int
    ): Boolean {
        // Turns one kit item's delivered file into a local file and hands it to the handling task
        // for its type. stat is null when the item has no updateConfigItem, and the result then
        // depends only on whether an exception occurred.
        var dataValid = false
        val stat = config.updateConfigItem?.let { iLogic.newStat(it) }
        val functionTag = "KitLoad[${config.updateConfigItem?.config_code}]"
        var throwable: Throwable? = null
        try {

            config.sourceDownRet?.let {ret ->
                print("解压配置项00[${ret.updateConfig?.configId}] 并存放至 数据库", functionTag)
            }

            print("解压配置项tempConfigFile : [${config.sourceDownRet?.tempConfigFile}] 并存放至 数据库", functionTag)
            print("配置项downloadRet :  [${config.sourceDownRet}]", functionTag)

            print("配置项downloadRet kit文件路径:  [${config.sourceDownRet?.tempConfigFile}]", functionTag)

            // TextUtils.isEmpty is true for both null and empty content. Such items are treated as
            // signed packages and unpacked through checkAndCopyFile. Items with content are copied
            // as is by copyKitToLocal.
            if (TextUtils.isEmpty(config.sourceDownRet?.updateConfig?.content)) {
                config.sourceDownRet?.let {ret ->
                    ret.tempConfigFile = checkAndCopyFile(ret.tempConfigFile, ret.updateConfig?.configId)
                }
            } else {
                config.sourceDownRet?.let {ret ->
                    ret.tempConfigFile = copyKitToLocal(ret.tempConfigFile, ret.updateConfig)
                }
            }


            // An empty path after the copy is only logged. Validity is still read from
            // sourceDownRet below.
            if (config.sourceDownRet?.tempConfigFile.isNullOrEmpty()) {
                print("校验配置文件结果 :  [${config.sourceDownRet?.tempConfigFile}] 失败", functionTag)
            }

            // Without a sourceDownRet, dataValid stays false and no handling task runs.
            config.sourceDownRet?.let {
                dataValid = it.isDataValid
            }
            // The type dispatch matches downloadConfigV3: 2 goes to the file directory, 1 to the
            // database, 3 to the plugin directory, and other types are only logged.
            if (dataValid) {
                config?.sourceDownRet?.run {
                    print("配置项 [${updateConfig?.configId}]下载校验成功，文件目录为: $tempConfigFile", functionTag)
                    print("配置项downloadRet :  [$this]", functionTag)
                    when(config?.updateConfigItem?.type?.toInt()) {
                        2 -> {
                            //压缩文件解压到某文件目录
                            print("开始解压配置项[${updateConfig?.configId}] 并存放至文件目录", functionTag)
                            FileHandleCloudTask(this@ConfigsUpdateLogic.dirConfig, this@run, stat).execute()
                        }
                        1 -> {
                            //存前置数据库表
                            print("开始解压配置项[${updateConfig?.configId}] 并存放至 数据库", functionTag)
                            print("开始解压配置项tempConfigFile+[${tempConfigFile}] 并存放至 数据库", functionTag)
                            DatabaseHandleCloudTask(this@ConfigsUpdateLogic.dirConfig, this@run, stat).execute()
                        }
                        3 -> {
                            //存放至插件包目录
                            print("开始解压配置项[${updateConfig?.configId}] 存放至插件包目录", functionTag)
                            PluginFileHandlerCloudTask(this@ConfigsUpdateLogic.dirConfig, this@run, stat).execute()
                        }
                        else -> {
                            //未知的配置项type ，未知下载结果
                            print("未知的配置项${updateConfig?.configId}]，解压失败", functionTag)
                        }
                    }
                }
            } else {
                config.sourceDownRet?.let {
                    print("配置项 [${it.updateConfig?.configId}] 下载失败...", functionTag)
                }
            }
        } catch (t: Throwable) {
            throwable = t
        } finally {
            try {
                throwable?.let {
                    stat?.onException(it)
                }
            } finally {
                // A successful stat stores the max version and fires onConfigUpdateAfter. The
                // result is true only if no exception was caught.
                if (stat != null) {
                    if (stat.isSuccess) {
                        dirConfig.updateConfigMaxVersion(config.updateConfigItem!!.config_code, if (config.updateConfigItem!!.version!!.toInt() > 0) config.updateConfigItem!!.config_version!!.toInt() else config.updateConfigItem!!.version!!.toInt())
                        controller.innerConfigUpdateListener.onConfigUpdateAfter(ConfigVersionInfo(config.updateConfigItem!!.config_code, config.updateConfigItem!!.type!!.toInt(), config.updateConfigItem!!.version!!.toInt(), if (config.updateConfigItem!!.version!!.toInt() > 0) config.updateConfigItem!!.config_version!!.toInt() else config.updateConfigItem!!.version!!.toInt(), productVersion))
                        // 处理过程中出现异常时视为失败
                        dataValid = throwable == null
                    } else {
                        // A failed stat reports to stateListener only; unlike the server path, no
                        // onConfigUpdateFailed is sent and no network code is recorded.
                        stateListener.onConfigLoadFailed(config.updateConfigItem?.type!!.toInt(), config.updateConfigItem?.config_code!!, stat.taskStep, IllegalStateException("下载失败异常配置项：${config.updateConfigItem?.config_code}, 错误信息 ：message-> ${stat.errorMessage}"))
                        dataValid = false
                    }
                } else {
                    dataValid = throwable == null
                }
                // stat's report is recorded only when stat exists and toMap returns non-null.
                val reportStat = stat?.toMap(context)
                if (reportStat != null) {
                    iLogic.recordCustomEvent(context, "10010", "10011", reportStat)
                }
            }
        }
        return dataValid
    }

    fun callConfigItemLoaded(configId: String, configType: Int, version: Int) {
        // Takes one occurrence of configId out of loadingList under the shared lock. Codes that
        // are not present are ignored.
        synchronized(lock) {
            if (loadingList.contains(configId)) {
                loadingList.remove(configId)
            }
        }
    }

    /**
     * Empties both working sets without taking their locks. checkModuleListTimeOut and
     * networkChangeCodes are left unchanged.
     */
    fun clear() {
        loadingList.clear()
        isCheckingModuleList.clear()
    }

    /**
     * 请求接口检查更新，更新到本地进行管理
     *
     * @param productId 产品id
     * @param keyOrigList 入参的configcode集合
     * @param sync 是否通过SDK模式检查更新
     * @param syncConfig kit模式下是否触发kit检查更新
     * @hide
     */
    fun requestUpdateConfigs(
        context: Context,
        productId: String,
        keyOrigList: List<String>,
        sync: Boolean = true,
        syncConfig: Boolean = true): Boolean {
        // All work runs inside Scheduler.executeIO. The method returns true at once, whatever the
        // round's outcome.
        Scheduler.executeIO {
            var keyList = keyOrigList
            try {
                // Extra keys from the controller are put in front when keyList lacks any of them.
                // For example, [a] with extras [b] becomes [b, a]. Any failure keeps the original
                // list.
                val controllerKeyList = controller.getExtConfigs()
                if (controllerKeyList != null && controllerKeyList.isNotEmpty()) {
                    if (!keyList.containsAll(controller.getExtConfigs())) {
                        print("requestUpdateConfigs will checking keyList  $keyList")
                        keyList = controller.getExtConfigs().plus(keyList)
                        print("requestUpdateConfigs will checking keyList  $keyList")
                    }
                }
            } catch (t: Throwable) {
            }

            // Null or empty keys are dropped. Each check item carries the local max version as
            // config_version and the usable version as version.
            val configIds = keyList.filter{
                !it.isNullOrEmpty()
            }

            val checkUpdateList: List<CheckUpdateConfigItem> = configIds.map {
                CheckUpdateConfigItem.Builder().apply {
                    config_code = it
                    config_version = configMaxVersion(it)
                    version = configVersion(it)
                }.build()
            }
            // A null or empty update URL stops both modes: the network type is reported, every
            // item gets -101, and progress goes to 100.
            val baseUrl = areaHost.configUpdateUrl
            if (baseUrl != null && baseUrl.isNotEmpty()) {
                // Only the keys returned by filterConfigKey are requested. An empty result ends
                // the round with progress 100.
                val configKeyList: List<String>? = configKeysMgr.filterConfigKey(keyList)

                //如果去重完是空的 就不请求了
                if (configKeyList.isNullOrEmpty()) {
                    controller.updateProgress(100)
                    return@executeIO
                }
                print("requestUpdateConfigs 去重后最终配置列表 $configKeyList")
                // In kit mode, the server is queried only when kit mode is not forced and some key
                // has no local copy. That call passes the full keyList, while SDK mode passes
                // configKeyList.
                if (controller.kitHelper.canUseKitMode()) {
                    print("requestUpdateConfigs 优先kit模式获取配置 ... ...")
                    print("requestUpdateConfigs will checking configList  $checkUpdateList")
                    print("requestUpdateConfigs will checking productId  $productId")
                    print("requestUpdateConfigs will checking keyList  $configKeyList")
                    if (sdkCheckUpdate()) {
                        if (!checkConfigList(keyList)) {
                            print("requestUpdateConfigs kit模式中检查业务需要的配置列表中本地无缓存 ... ...")
                            doCheckUpdateV3(context, checkUpdateList, productId, keyList)
                        } else {
                            print("requestUpdateConfigs kit模式本地都存在产品${productId}配置列表$configKeyList,仅kit同步")
                            syncRemoteKitConfigs(context, productId, configKeyList, checkUpdateList)
                            // The kit data observer is registered at most once successfully,
                            // because the AtomicBoolean keeps the result.
                            if (!this.isEnableIpcReg.get()) {
                                this.isEnableIpcReg.set(controller.kitHelper.regOberverKitDataChange())
                            }

                        }
                    } else {
                        print("requestUpdateConfigs kit模式本地都存在产品${productId}配置列表$configKeyList,仅kit同步")
                        syncRemoteKitConfigs(context, productId, configKeyList, checkUpdateList)
                        if (!this.isEnableIpcReg.get()) {
                            this.isEnableIpcReg.set(controller.kitHelper.regOberverKitDataChange())
                        }
                    }
                    // syncConfig additionally asks the kit to run its own update check, after the
                    // local sync was started.
                    if (syncConfig) {
                        controller.kitHelper.checkUpdate()
                    }
                } else {
                    print("requestUpdateConfigs 优先SDK模式获取配置 $sync... ...")
                    // With sync false, SDK mode makes no request in this round.
                    if (sync) {
                        doCheckUpdateV3(context, checkUpdateList, productId, configKeyList)
                    }
                }
            } else {
                stateListener.onNetStateChanged(DeviceInfo.getNetworkType(context))
                callOnItemLoadingFailed(checkUpdateList)
                controller.updateProgress(100)
            }
            // The controller's running flag is replaced with a false AtomicBoolean once the chosen
            // path has returned.
            controller.isTaskRunning = AtomicBoolean(false)
        }
        return true
    }


    /**
     * 通过kit同步业务传入的configcode列表
     *
     * @param productId
     * @param keyList
     * @hide
     */
    fun syncRemoteKitConfigs(
        context: Context,
        productId: String,
        keyList: List<String>,
        checkUpdateList: List<CheckUpdateConfigItem>
    ) {
        // Asks the kit for the configs matching keyList and loads the result in the callback. The
        // strategy sync runs whether or not a request was made, and failures before the callback
        // are only logged.
        try {
            // A null condition bundle means no kit request is made, so neither callback fires and
            // the keys are not released here.
            val bundle = controller.kitHelper.convConditionToJson(keyList, productId)
            bundle?.let { json ->
                KitSdk.getConfigData(context, productId, json, object : DataCallback<ConfigIpcResponse> {
                    override fun callback(response: ConfigIpcResponse?) {
                        print("syncRemoteKitConfigs will checking keyList : ${keyList.toString()}")
                        print("syncRemoteKitConfigs will checking result : $response")
                        // A null response yields no items, so nothing is loaded and only the final
                        // progress and key release run.
                        val itemList :List<RemoteKitItem>? = response?.let {
                            controller.kitHelper.convKitItems(response, keyList)
                        }
                        print("syncRemoteKitConfigs will checking itemList : $itemList")

                        if (itemList != null && itemList.isNotEmpty()) {
                            print("syncRemoteKitConfigs 开始加载kit模式下的配置 : $itemList")
                            // productMaxVersion must be non-null, because the !! throws otherwise.
                            // It is stored only when every item loaded successfully.
                            if (loadAllKitSource(
                                    keyList,
                                    context,
                                    itemList,
                                    productId,
                                    response?.productMaxVersion!!.toInt()
                                )
                            ) {
                                response.productMaxVersion?.let { dirConfig.updateProductVersion(it.toInt()) }
                            }
                        }
                        //同步之后拉去当次的productversion
                        kotlin.runCatching {
                            // The final progress uses the product version now stored in dirConfig,
                            // and lists keyList as both requested and updated codes. Errors here
                            // are ignored so the key release below still runs.
                            val remoteProductVersion = dirConfig.productVersion()
                            updateProgress(CheckupdateInfo(
                                remoteProductVersion,
                                productId,
                                keyList,
                                keyList, 100),
                                ConfigVersionInfo("updatefinish", -1, 0,
                                    0, 0
                            ))
                        }.getOrElse { throwable ->  }
                        //当次更新完成，清除入参的缓存configcode集
                        configKeysMgr.clearConfigKey(keyList)
                    }

                    // A kit failure is reported against productId with the exception message.
                    override fun onFailed(e: Throwable, response: ConfigIpcResponse?) {
                        print("syncRemoteKitConfigs will checking keyList : ${keyList.toString()}")
                        print("syncRemoteKitConfigs will checking result : $response")
                        print("同步kit数据失败, 错误信息 ：message-> ${e.message}")
                        // On failure the keys are also cleared from the dedup manager.
                        controller.innerConfigUpdateListener.onConfigUpdateFailed(ConfigVersionInfo(productId,"同步kit数据失败, 错误信息 ：message-> ${e.message}"))
                        configKeysMgr.clearConfigKey(keyList)
                    }

                })
            }
            // Runs right after the request is issued, independent of the callbacks.
            controller.kitHelper.syncStrategyConfig()
        } catch (e: Throwable) {
            print("syncRemoteKitConfigs 发起同步失败")
        }

    }

    /**
     * Returns true when kit mode is not forced, which allows the server check in
     * requestUpdateConfigs.
     */
    private fun sdkCheckUpdate(): Boolean {
        val force = controller.kitHelper.isForceKitMode()
        print("isForceKitMode ${force}")

        return !force
    }

    /**
     * 日志输出
     *
     * @param any
     * @param tag
     * @hide
     */
    private fun print(any: Any, tag: String = "DataSource") {
        // Every trace in this class goes to logger.d, with "DataSource" as the tag unless one is
        // given.
        logger.d(tag, "$any", null)
    }
}
