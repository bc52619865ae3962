/*
 * Connects one config product to an external kit service, used instead of the local flow when the
 * kit can be reached. It builds the JSON conditions sent to the kit, runs downloaded configs
 * through database or file tasks, filters the kit's replies against local product versions, and
 * sends gateway notifications. Every public entry point first calls isInitialized, which retries
 * init lazily. Startup is guarded by the atomic flag, and host is read again from AreaHost on each
 * use.
 */
package com.heytap.nearx.tangramconfig.strategy

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.nearx.tangramconfig.CallbackManager
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.datasource.RemoteKitItem
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownRet
import com.heytap.nearx.tangramconfig.kit.DataCallback
import com.heytap.nearx.tangramconfig.kit.KitSdk
import com.heytap.nearx.tangramconfig.kit.bean.ConfigIpcResponse
import com.heytap.nearx.tangramconfig.kit.bean.GatewayIpcInfo
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.AppInfoUtil
import com.heytap.nearx.tangramconfig.util.KitSPUtils
import okio.Buffer
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

/**
 * Wraps a controller and the DirConfig that holds local versions and match conditions; most work
 * is handed to KitSdk and StrategyHelper.
 */
class KitHelper(
    val controller: TangramConfigCtrl,
    val dirConfig: DirConfig
) {
    /**
     * Tag used for most log lines; print defaults to "DataSource" when no tag is passed.
     */
    private val TAG = "CloudConfig-KitHelper"
    /**
     * These values are copied once from the controller when the object is built, so the instance
     * keeps those references even if the controller later changes its own.
     */
    private val logger = controller.logger
    private val dataSourceManager = controller.dataSourceManager
    private val context = controller.context
    private val productId = controller.productId
    /**
     * Becomes true only after init finds the kit reachable; it is never set back to false here.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Builds the condition JSON for an explicit list of config codes and product id, nesting
     * MatchConditions, CommonSystemCondition and ExtraParams under the top level.
     */
    fun convConditionToJson(configIdList: List<String>?, productId: String): String? {
        val dirConfig = dirConfig ?: return ""
        val matchConditions = dirConfig.matchConditions
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ProductId", productId)
            jsonObject.put("ProductMaxVersion", dirConfig.productVersion())
            jsonObject.put("spkey", dirConfig.sharePreferenceKey)
            // A null or empty list leaves out ConfigCode entirely rather than sending an empty
            // array.
            if (!configIdList.isNullOrEmpty()) {
                val jSONArray = JSONArray()
                val it2: Iterator<*> = configIdList.iterator()
                while (it2.hasNext()) {
                    jSONArray.put(it2.next())
                }
                jsonObject.put("ConfigCode", jSONArray)
            }
            val jSONObject2 = JSONObject()
            // A null matchConditions throws NullPointerException here, which the JSONException
            // catch below does not handle.
            jSONObject2.put("processName", matchConditions!!.processName)
            jSONObject2.put("regionCode", matchConditions.regionCode)
            jSONObject2.put("package_name", matchConditions.package_name)
            jSONObject2.put("version_code", matchConditions.version_code)
            jSONObject2.put("build_number", matchConditions.build_number)
            jSONObject2.put("channel_id", matchConditions.channel_id)
            jSONObject2.put("platform_brand", matchConditions.platform_brand)
            jSONObject2.put("platform_android_version", matchConditions.platform_android_version)
            jSONObject2.put("platform_os_version", matchConditions.platform_os_version)
            jSONObject2.put("model", matchConditions.model)
            jSONObject2.put("adg", matchConditions.adg)
            jSONObject2.put("preview", matchConditions.preview)
            jSONObject2.put("width", matchConditions.resolution_width)
            jSONObject2.put("height", matchConditions.resolution_height)
            jSONObject2.put("versionName", matchConditions.versionName)
            // Custom match entries are copied key by key into a nested CustomMap object, added
            // only when the map has entries.
            val map = matchConditions.getMap()
            if (!map.isNullOrEmpty()) {
                val jSONObject3 = JSONObject()
                val it3: Iterator<String> = map.keys.iterator()
                while (it3.hasNext()) {
                    val key = it3.next()
                    jSONObject3.put(key, map[key])
                }
                jSONObject2.put("CustomMap", jSONObject3)
            }
            val commonMap = JSONObject()
            // With org.json, putting a null value removes the key, so when idProvider or an id is
            // null that field is simply absent.
            commonMap.put("imei", controller.idProvider?.imei)
            commonMap.put("ouid", controller.idProvider?.ouid)
            commonMap.put("guid", controller.idProvider?.guid)
            commonMap.put("duid", controller.idProvider?.duid)
            commonMap.put("android_version", Build.VERSION.RELEASE)
            commonMap.put("platform_brand", matchConditions.platform_brand)
            commonMap.put("model", matchConditions.model)
            commonMap.put("os_version", controller.getOSVersion())
            jsonObject.put("CommonSystemCondition", commonMap)
            val jSONObject4 = JSONObject()
            // Same SDK version code that notifyProductUpdated sends as the string "1221".
            jSONObject4.put("SdkVersionCode", 1221L)
            jSONObject4.put("hostUrl", host)
            jsonObject.put("ExtraParams", jSONObject4)
            jsonObject.put("MatchConditions", jSONObject2)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @Throws(IOException::class)
    fun loadRemoteConfigs(configData: ConfigData, ret: SourceDownRet?) {
        val configType = configData.configType
        if (dataSourceManager != null) {
            dataSourceManager.stateListener?.onConfigNewVersion(configType, configData.configId!!, configData.configVersion)
        }
        // Type 1 goes to the database task and type 2 to the file task; ret must be non-null for
        // these. Any other type runs no task but still updates versions below.
        if (configType == 1) {
            DatabaseHandleCloudTask(dirConfig, ret!!, null).execute()
        } else if (configType == 2) {
            FileHandleCloudTask(dirConfig, ret!!, null).execute()
        }
        dirConfig.updateConfigVersion(configData.configId, configData.configVersion)
        dirConfig.updateConfigVersion(configData.configId, configData.configMaxVersion)
        dataSourceManager?.validateLocalConfigs()
        dirConfig.clearOtherConditionsConfig()
    }

    @Throws(IOException::class)
    fun loadRemoteConfigs(configData: ConfigData, ret: SourceDownRet?, stat: TaskStat?) {
        val configType = configData.configType
        if (configType == 1) {
            DatabaseHandleCloudTask(dirConfig, ret!!, stat).execute()
        } else if (configType == 2) {
            FileHandleCloudTask(dirConfig, ret!!, stat).execute()
        }
        dirConfig.updateConfigVersion(configData.configId, configData.configVersion)
        dirConfig.updateConfigVersion(configData.configId, configData.configMaxVersion)
        dirConfig.clearOtherConditionsConfig()
    }

    /**
     * Variant that takes the product id from dirConfig and the config codes from the state
     * listener's checking list. It throws if dataSourceManager is null, since that is not guarded.
     */
    fun convConditionToJson(): String? {
        val dirConfig = dirConfig ?: return ""
        val matchConditions = dirConfig.matchConditions
        val jsonObject = JSONObject()
        try {
            jsonObject.put("ProductId", dirConfig.productId)
            jsonObject.put("ProductMaxVersion", dirConfig.productVersion())
            jsonObject.put("spkey", dirConfig.sharePreferenceKey)
            val checkingList = dataSourceManager!!.getStateListener().checkingList()
            if (checkingList != null && !checkingList.isEmpty()) {
                val jSONArray = JSONArray()
                for (next in checkingList) {
                    jSONArray.put(next)
                }
                jsonObject.put("ConfigCode", jSONArray)
            }
            val jSONObject2 = JSONObject()
            jSONObject2.put("processName", matchConditions!!.processName)
            jSONObject2.put("regionCode", matchConditions.regionCode)
            jSONObject2.put("package_name", matchConditions.package_name)
            jSONObject2.put("version_code", matchConditions.version_code)
            jSONObject2.put("build_number", matchConditions.build_number)
            jSONObject2.put("channel_id", matchConditions.channel_id)
            jSONObject2.put("platform_brand", matchConditions.platform_brand)
            jSONObject2.put("platform_android_version", matchConditions.platform_android_version)
            jSONObject2.put("platform_os_version", matchConditions.platform_os_version)
            jSONObject2.put("model", matchConditions.model)
            jSONObject2.put("adg", matchConditions.adg)
            jSONObject2.put("preview", matchConditions.preview)
            jSONObject2.put("width", matchConditions.resolution_width)
            jSONObject2.put("height", matchConditions.resolution_height)
            jSONObject2.put("versionName", matchConditions.versionName)
            val map = matchConditions.getMap()
            if (!map.isNullOrEmpty()) {
                val jSONObject3 = JSONObject()
                val it3: Iterator<String> = map.keys.iterator()
                while (it3.hasNext()) {
                    val key = it3.next()
                    jSONObject3.put(key, map[key])
                }
                jSONObject2.put("CustomMap", jSONObject3)
            }
            // Unlike the other variant, MatchConditions is added before CommonSystemCondition;
            // JSON object key order has no meaning, so both outputs carry the same fields.
            jsonObject.put("MatchConditions", jSONObject2)

            val commonMap = JSONObject()
            commonMap.put("imei", controller.idProvider?.imei)
            commonMap.put("ouid", controller.idProvider?.ouid)
            commonMap.put("guid", controller.idProvider?.guid)
            commonMap.put("duid", controller.idProvider?.duid)
            commonMap.put("android_version", Build.VERSION.RELEASE)
            commonMap.put("platform_brand", matchConditions.platform_brand)
            commonMap.put("model", matchConditions.model)
            commonMap.put("os_version", controller.getOSVersion())
            jsonObject.put("CommonSystemCondition", commonMap)
            val jSONObject4 = JSONObject()
            jSONObject4.put("SdkVersionCode", 1221L)
            jSONObject4.put("hostUrl", host)
            jsonObject.put("ExtraParams", jSONObject4)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Scheme plus host taken from the AreaHost update URL, found again on each access. For a URL
     * with a port and a path, group(0) stops at the colon or slash, so only scheme and host are
     * returned. It is empty when there is no AreaHost or no http(s) match.
     */
    private val host: String
    get() {
        // scheme and host part of the config update url
        val areaHost = controller.getComponent(AreaHost::class.java)
        if (areaHost != null) {
            val matcher = Pattern.compile("https?://([^/:]*)")
                .matcher(areaHost.configUpdateUrl)
            if (matcher.find()) {
                return matcher.group(0)
            }
        }
        return ""
    }

    /**
     * Kit is usable only if it supports cloud control, the device is not in boot time, and its
     * version is supported; the checks short-circuit in that order.
     */
    private fun isCanAccessKit(): Boolean {
        return KitSdk.isMspSupportCloudCtrl(context) &&
                !AppInfoUtil.inBootTime() &&
                StrategyHelper.mspVersionCanSupport(context)
    }

    private fun print(msg: Any?, tag: String = "DataSource") {
        logger.log(tag, msg.toString(), null)
    }

    /**
     * Encodes text as UTF-8 bytes through an okio Buffer; null or empty input gives null instead
     * of an empty ByteString.
     */
    private fun stringToByteString(content: String?): ByteString? {
        if (TextUtils.isEmpty(content)) return null
        val f = Buffer().apply {
            if (content != null) {
                this.writeString(content, 0, content.length, Charsets.UTF_8)
            }
        }
        return f.readByteString(f.size)
    }

    /**
     * 是否使用Kit模式
     */
    fun canUseKitMode(): Boolean {
        // Calling isInitialized may run init as a side effect, so this check can start kit setup.
        return if (!isInitialized()) {
            false
        } else {
            StrategyHelper.getSupportKitMode(context)
        }
    }

    /**
     * 监测kit配置的更新
     */
    fun checkUpdate() {
        if (!isInitialized()) return
        // Sends the current checking list and conditions to the kit; the result callback only logs
        // it.
        val jsonStr = convConditionToJson()
        if (TextUtils.isEmpty(jsonStr)) {
            return
        }
        KitSdk.checkUpdateConfig(context, productId, jsonStr,
            object : DataCallback<Boolean> {
                override fun callback(result: Boolean?) {
                    print("kit侧反馈了checkUpdateConfig result : $result", "checkUpdateConfig")
                }

                // A failure is reported to the controller's inner update listener with a
                // ConfigVersionInfo for this product.
                override fun onFailed(error: Throwable, result: Boolean?) {
                    print("kit侧反馈了checkUpdateConfig result : $result", "checkUpdateConfig")
                    val info = ConfigVersionInfo(
                        productId, "主动检查配置更新失败, 错误信息 ：" +
                                "message-> ${error.message}"
                    )
                    print("主动检查配置更新失败, 错误信息 ：message-> ${error.message}", "checkUpdateConfig")
                    controller.innerConfigUpdateListener.onConfigUpdateFailed(info)
                }
            })

        // 同步策略配置
        StrategyHelper.syncStrategyConfig(context, controller.productId, host, controller)
    }

    /**
     * 将kit侧返回的数据转换为子类自定义的Bean
     */
    fun convKitItems(configIpcResponse: ConfigIpcResponse, keyList: List<String>): List<RemoteKitItem>? {
        // Returns an empty list, never null, for any rejected reply, so callers can iterate the
        // result directly.
        val list = ArrayList<RemoteKitItem>()
        // Product ids are compared without regard to case.
        if (!dirConfig.productId.equals(configIpcResponse.productId, ignoreCase = true)) {
            print("kit侧反馈了不同的productid配置", "convKitItems")
            return list
        }

        // A null productMaxVersion throws here; a zero value is treated as no config.
        if (configIpcResponse.productMaxVersion!!.toInt() == 0) {
            print("kit侧反馈的配置版本为0", "convKitItems")
            return list
        }

        // Only replies older than local are dropped: local 5 with kit 4 is rejected, while kit 5
        // or 6 goes on.
        if (dirConfig.productVersion() > configIpcResponse.productMaxVersion!!) {
            print("kit侧反馈的配置版本低于本地的版本", "convKitItems")
            return list
        }

        if (configIpcResponse.configDatas == null) {
            print("kit侧反馈的configDatas配置为null", "convKitItems")
            return list
        }

        configIpcResponse.configDatas!!.forEach {
            val item = RemoteKitItem()
            it.configCode?.let { configCode ->
                dirConfig.configVersion(configCode)
            }

            /**
             * data字段不为空,代表本次请求的配置信息会包含在此。如果此字段为null,则直接通过解析url地址来下载配置信息：
             */
            val data = if (it.configCode != null && it.content != null) {
                ConfigData(
                    it.configCode,
                    it.fileType,
                    it.versionCode,
                    it.configMaxVersion,
                    it.content!!
                )
            } else {
                null
            }
            item.sourceDownRet = SourceDownRet(true, it.configUrl, data)
            // The same content is also kept as a UTF-8 ByteString; unused string and int fields
            // are filled with empty strings and zeros.
            val updateConfigItem = UpdateConfigItem(
                it.configCode,
                it.versionCode,
                "",
                "",
                0,
                it.fileType,
                0,
                it.configMaxVersion,
                if (it.content != null) stringToByteString(it.content!!) else null
            )
            item.updateConfigItem = updateConfigItem
            // Items are kept only if their code is in keyList, so an empty keyList always gives an
            // empty result.
            if (!keyList.isNullOrEmpty() && keyList.contains(it.configCode)) {
                list.add(item)
            }
        }

        return list
    }

    /**
     * Prepares kit shared preferences before the access check, so they are set up even when the
     * kit cannot be used.
     */
    fun init() {
        // 初始化SPUtil
        KitSPUtils.init(controller.context)
        if (!isCanAccessKit()) return
        // The flag is set before kit mode setup starts, so a later isInitialized call sees true
        // even while initKitMode is still running.
        isInitialized.compareAndSet(false, true)
        // 初始化kit
        StrategyHelper.initKitMode(context, controller.productId, host, controller)
    }

    /**
     * 是否固定kit模式
     */
    fun isForceKitMode(): Boolean {
        // Logs the forced-mode value each time it is checked after initialization.
        val result = if (!isInitialized()) {
            false
        } else {
            val forceKitMode = StrategyHelper.isForceKitMode(context)
            print("固定kit模式 : $forceKitMode", TAG)
            forceKitMode
        }
        return result
    }

    /**
     * Lazy initialization: while the flag is false each call logs, tries init again and returns
     * the new flag value, so it stays false until the kit becomes reachable.
     */
    internal fun isInitialized(): Boolean {
        return if (isInitialized.get()) {
            true
        } else {
            print("kit mode not initialized !!!", TAG)
            init()
            isInitialized.get()
        }
    }

    /**
     * Sends the local product max version to the kit gateway and forwards a newer version, if one
     * is reported, to dataCallback as "productId:version".
     */
    fun notifyProductUpdated(localProductMaxVersion: Int, dataCallback: DataCallback<String>?) {
        if (!isInitialized()) return
        val gatewayInfo = GatewayIpcInfo()
        gatewayInfo.productId = dirConfig.productId
        gatewayInfo.productMaxVersion = localProductMaxVersion
        print("gateway notifytation : $gatewayInfo", TAG)
        // Host and SDK version travel as strings in extraParmaMap, unlike the typed JSON values in
        // convConditionToJson.
        gatewayInfo.extraParmaMap.put("hostUrl", host)
        gatewayInfo.extraParmaMap.put("SdkVersionCode", "1221")

        print("gatewayUpdate gatewayInfo : ${gatewayInfo.extraParmaMap} --- ", TAG)
        KitSdk.gatewayUpdate(context, productId, gatewayInfo,
            object : DataCallback<String> {
                @Throws(JSONException::class)
                override fun callback(result: String?) {
                    if (result.isNullOrEmpty()) return
                    print("gatewayUpdate result : $result", TAG)
                    // Malformed text makes the JSONObject constructor throw JSONException, as the
                    // annotation declares.
                    val obj = JSONObject(result)
                    val productId = obj.optString("productId")
                    // optInt gives 0 when the field is missing, which the check below rejects.
                    val productMaxVersion = obj.optInt("productMaxVersion")
                    print("gatewayUpdate productId : $productId --- productMaxVersion : $productMaxVersion", TAG)
                    print("gatewayUpdate productId : $productId --- local productMaxVersion : ${dirConfig.productVersion()}", TAG)
                    if (productId.isNullOrEmpty() || productMaxVersion <= 0) {
                        print("gatewayUpdate 产品id为空，或者产品最大版本非法", TAG)
                        return
                    }

                    if (productId != dirConfig.productId) {
                        print("gatewayUpdate 产品ID不符合当前云控实例对应的产品ID", TAG)
                        return
                    }

                    // Local 3 with gateway 4 calls back "productId:4"; gateway 3 or lower does
                    // nothing.
                    if (productMaxVersion > dirConfig.productVersion()) {
                        dataCallback?.callback("$productId:$productMaxVersion")
                    }

                }

                // Gateway failures are logged and sent to the inner update listener, and
                // dataCallback is never called.
                override fun onFailed(error: Throwable, result: String?) {
                    print(
                        "通知kit更新失败, 错误信息 ：" +
                                "message-> ${error.message}", TAG
                    )
                    val info = ConfigVersionInfo(
                        productId, "通知kit更新失败, 错误信息 ：" +
                                "message-> ${error.message}"
                    )
                    controller.innerConfigUpdateListener.onConfigUpdateFailed(info)
                }
            })
    }

    /**
     * 注册Kit让TangramConfig监听到configUpdateData的回调，从而走TangramConfig的通用流程
     */
    fun regOberverKitDataChange(): Boolean {
        // Returns true whenever the kit can be reached, even if the controller has registration
        // turned off and nothing is registered.
        if (isCanAccessKit()) {
            if (controller.enableRegOberverKitChange) {
                print(
                    "productId : ${controller.productId} " +
                            "register oberver kit data change callback !!!", TAG
                )
                // Registers the controller itself with CallbackManager for this product, so kit
                // data changes reach it.
                CallbackManager.getInstance().register(context, controller.productId, controller)
            }
            return true
        }
        return false
    }

    /**
     * 同步策略配置
     */
    fun syncStrategyConfig() {
        // Does nothing until kit initialization succeeds; otherwise it runs the same strategy sync
        // that checkUpdate runs.
        if (!isInitialized()) return
        StrategyHelper.syncStrategyConfig(context, controller.productId, host, controller)
    }

    /**
     * Writes the product max version straight to dirConfig; there is no kit call and no
     * initialization check.
     */
    fun updateProductVersion(productMaxVersion: Int) {
        dirConfig.updateProductVersion(productMaxVersion)
    }
}
