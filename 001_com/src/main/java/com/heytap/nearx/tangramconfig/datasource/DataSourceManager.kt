/*
 * Coordinates config sources for one product: it copies hardcoded sources into the local
 * directory, validates cached configs, and builds the key list sent upstream when checking for
 * updates. Key lists are assembled as defaultConfigs, then the state listener's checking list,
 * then the caller's keys. The update logic is built lazily from components the controller
 * supplies. Without an AreaHost that logic stays null, so calls routed through it do nothing or
 * return false. The manager is also the callback and ILogic hook for that logic, forwarding loads,
 * stats, events and exceptions to the controller and the state listener.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils

import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.Callback
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.CloudConfigStateListener
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.LogUtils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 配置源管理类
 */
class DataSourceManager private constructor(
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val sampleRatio: Int = 0,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions,
    defaultConfigs: List<String>
) : Callback<ConfigData>, ILogic {

  companion object {

    /**
     * The constructor is private, so instances are created only through this factory.
     */
    internal fun create(
        controller: TangramConfigCtrl,
        productId: String,
        sampleRatio: Int = 0,
        dirConfig: DirConfig,
        matchConditions: MatchConditions,
        defaultConfigs: List<String>
    ) =
        DataSourceManager(controller, productId, sampleRatio, dirConfig, matchConditions, defaultConfigs)
  }

  /**
   * Cached dimension value; changeConditions reloads it from dirConfig before every comparison.
   */
  private var dimen: Int = 0
  /**
   * Changed only by mergeConfigList, which prepends keys; it is the first segment of every key
   * list built here.
   */
  private var defaultConfigs: List<String> = defaultConfigs
  /**
   * 需要请求的配置总列表，包括默认的配置
   */
  var allKeyList: List<String> = CopyOnWriteArrayList()

  /**
   * Created with the manager, so it already exists when configsLogicLazy passes it to the update
   * logic.
   */
  internal val stateListener = CloudConfigStateListener(this, dirConfig, controller.logger)

  /**
   * Resolved on the first read of configsLogic, so components registered on the controller before
   * then are picked up. A missing http client or retry policy falls back to a default, but a
   * missing AreaHost yields null, and lazy keeps that null for the manager's lifetime.
   */
  private val configsLogicLazy = lazy {
    val httpClient = controller.getComponent(ICloudHttpClient::class.java)
        ?: ICloudHttpClient.DEFAULT
    val areaHost = controller.getComponent(AreaHost::class.java)
    val retryPolicy = controller.getComponent(IRetryPolicy::class.java)
        ?: DefaultRetryPolicy()
    areaHost?.let {
      ConfigsUpdateLogic(
          CheckUpdateRequestV5(httpClient, controller, productId, matchConditions),
          dirConfig,
          controller,
          stateListener, httpClient,
          areaHost,
          retryPolicy, signatureKey(), this
      )
    }
  }

  private val configsLogic get() = configsLogicLazy.value

  override fun onResult(result: ConfigData) {
    configsLogic?.callConfigItemLoaded(result.configId, result.configType, result.configVersion)
  }

  /**
   * Unpacks each hardcoded source using the signature key and stores it by configType: 2 goes to
   * the file dir, 1 to the database, 3 as a zip. Any other type is stored nowhere but still
   * returned. An exception on one source is reported to the controller and the loop moves on to
   * the next source.
   */
  private fun copyAssetsConfigs(context: Context, localConfigs: List<IHardcodeSources>): MutableList<ConfigData> {
    val newConfigList = CopyOnWriteArrayList<ConfigData>()
    localConfigs.forEach {
      try {
        val ret = LocalSourceCloudTask(
            dirConfig, it.sourceBytes().inputStream(), signatureKey(), ::trace
        ).execute()
        if (ret.isDataValid()) {
          when (ret.updateConfig!!.configType) {
            2 -> {
              print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to file dir: $ret", "Asset")
              FileHandleCloudTask(dirConfig, ret, null).execute()
            }
            1 -> {
              print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to database dir: $ret", "Asset")
              DatabaseHandleCloudTask(dirConfig, ret, null).execute()
            }
            3 -> {
              print("Local unzip ConfigItem[${ret.updateConfig?.configId}] and copy to ZipFile dir: $ret", "Asset")
              PluginFileHandlerCloudTask(dirConfig, ret, null).execute()
            }
          }
          newConfigList.add(ret.updateConfig!!)
        } else {
          print(
              "Local ConfigItem[${ret.updateConfig?.configId}] ," + ret + " taskName:LocalSourceCloudTask checkFileFailed",
              "Asset"
          )
        }
      } catch (e: Exception) {
        print("copy default assetConfigs failed: $e", "Asset")
        controller.onUnexpectedException(e.message ?: "copy default assetConfigs failed: ", e)
      }
    }
    return newConfigList
  }

  private fun print(any: Any?, tag: String = "DataSource") {
    controller.logger.a(tag, "$any", null)
  }

  /**
   * Debuggable controllers use the test environment key; otherwise a fixed encoded key is
   * returned. Both local source unpacking and the update logic receive this value.
   */
  private fun signatureKey(): String {
    return if (controller.debuggable()) {
      TestEnv.cloudConfigSignatureKey()
    } else {
      "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    }
  }

  private fun trace(configId: String) = stateListener.trace(configId)

  /**
   * Fails each config in the checking list with code -4 and an IllegalStateException, synchronized
   * on this manager.
   */
  @Synchronized
  internal fun callOnCheckFailed() {
    stateListener.checkingList().forEach {
      stateListener.onConfigLoadFailed(
          0,
          it,
          -4,
          IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
      )
    }
  }

  internal fun callOnConfigChecked(configId: String, configType: Int, version: Int) {
    controller.onConfigItemChecked(configType, configId, version)
  }

  /**
   * Writes to dirConfig only on a change. Example: stored 1 and called with 2 gives
   * updateDimen(2); called with 1, nothing is written.
   */
  internal fun changeConditions(dimen: Int) {
    this.dimen = dirConfig.dimen()
    if (this.dimen != dimen) {
      this.dimen = dimen
      dirConfig.updateDimen(dimen)
    }
  }

  /**
   * 检查更新：合并默认配置、检查中的配置与keyList后向云侧请求最新配置
   */
  fun checkUpdate(context: Context, keyList: List<String>, sync: Boolean = true): Boolean {
    // Duplicates are kept: defaults [a], checking [a] and keyList [b] give [a, a, b].
    allKeyList = defaultConfigs + (stateListener.checkingList() + keyList)
    // With nothing to fetch, progress is reported as complete and no request is made.
    return if (allKeyList.isEmpty()) {
      controller.updateProgress(100)
      false
    } else {
      // Returns false when there is no update logic.
      configsLogic?.requestUpdateConfigs(context, productId, allKeyList.toMutableList(), sync)
          ?: false
    }
  }

  /**
   * 检查需要的配置是否存在本地未拉取过的配置，存在时返回true
   */
  fun configIsNotAllExist(): Boolean {
    // runCatching is inline, so the returns inside exit this method directly; any exception gives
    // false.
    return kotlin.runCatching {
      // Reads the property once so the list checked below stays fixed even if checkUpdate
      // reassigns it.
      val allKeyList = allKeyList
      val newAllKeys = (defaultConfigs + (stateListener.checkingList() + allKeyList)).toMutableList()
      print("检查的配置列表 : ${newAllKeys}")
      if (newAllKeys.isNullOrEmpty()) return false
      newAllKeys.forEach {
        if (!TextUtils.isEmpty(it)) {
          // Int.MIN_VALUE is the default for a key with no local version, so the first such key
          // returns true; empty keys are skipped.
          val version = dirConfig.configMaxVersion(it, Int.MIN_VALUE)
          //不存在配置进行请求,120s限制将不会阻塞
          if (version == Int.MIN_VALUE) {
            print("说明存在未拉取过的配置,满足立即请求, 120s限制将不会阻塞")
            return true
          }
        }
      }
      false
    }.getOrDefault(false)
  }

  internal fun destroy() {
    configsLogic?.clear()
  }

  fun getStateListener(): CloudConfigStateListener {
    return stateListener
  }

  internal fun matchConditionsMap(): Map<String, String> {
    return matchConditions.toMap()
  }

  /**
   * Prepends the whole keyList only if some key is missing: defaults [a, b] merged with [b, c]
   * become [b, c, a, b], while merging [a] changes nothing.
   */
  fun mergeConfigList(keyList: MutableList<String>) {
    if (keyList.isEmpty()) return
    if (!defaultConfigs.containsAll(keyList)) {
      defaultConfigs = keyList.plus(defaultConfigs)
    }
  }

  /**
   * config_code, type and version must be non-null, because !! throws otherwise; task messages are
   * logged with tag TASK.
   */
  override fun newStat(configItem: UpdateConfigItem): TaskStat {
    return TaskStat.newStat(
        sampleRatio,
        productId,
        configItem.config_code!!,
        configItem.type!!,
        configItem.version!!,
        matchConditions.package_name,
        matchConditions.toMap(),
        controller,
        stateListener
    ) { print(it, "TASK") }
  }

  internal fun onConfigBuild(configList: List<String>) {
    stateListener.onConfigBuild(configList)
  }

  override fun onFailure(t: Throwable) {
    print("on config Data loaded failure: $t")
  }

  override fun onUnexpectedException(msg: String, throwable: Throwable) {
    controller.onUnexpectedException(msg, throwable)
  }

  /**
   * Acts only when the local version is 0 or less and LogicDispatcher has no running logic for
   * this config. When offline it reports failure code -4 instead. With gateway updates on and a
   * non-zero product version it only logs; otherwise it forces an update of this single config.
   */
  internal fun preloadIfConfigUnExists(context: Context, configId: String, networkEnable: Boolean = true) {
    //取配置版本,未取到配置时自动预加载
    val maxVersion = dirConfig.configVersion(configId)
    //version <= 0 且不在请求中才发起预加载
    if (maxVersion <= 0 && !LogicDispatcher.instance.existRunningLogic(configId)) {
      if (!networkEnable) { //网络不可用
        stateListener.onConfigLoadFailed(
            0,
            configId,
            -4,
            IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
        )
        return
      }
      if (controller.isGatewayUpdate && dirConfig.productVersion() != 0) {
        LogUtils.d(
            "preloadIfConfigUnExists", "不进行请求更新"
        )
      } else {
        //强制更新该配置
        controller.innerForceUpdate(false, mutableListOf(configId))
      }
    }
  }

  override fun recordCustomEvent(
      context: Context,
      categoryId: String,
      eventId: String,
      map: MutableMap<String, String>
  ) {
    controller.recordCustomEvent(
        context,
        categoryId,
        eventId,
        map
    )
  }

  /**
   * Builds keys the same way as checkUpdate, but only in kit mode and with an extra false flag. An
   * empty list returns false without updating progress.
   */
  fun syncKitConfigs(context: Context, keyList: List<String>, sync: Boolean = true): Boolean {
    if (controller.kitHelper.canUseKitMode()) {
      val kitKeyList = defaultConfigs + (stateListener.checkingList() + keyList)
      return if (kitKeyList.isEmpty()) {
        false
      } else {
        configsLogic?.requestUpdateConfigs(context, productId, kitKeyList.toMutableList(), sync, false) ?: false
      }
    }
    return false
  }

  /**
   * On failure the exception goes to the controller and an empty list is returned, so callers
   * always receive a mutable list.
   */
  fun validateLocalConfigs(): MutableList<ConfigData> {
    print("start checkout local configFiles and do merge when duplicated.", "DataSource")
    val newConfigList = try {
      dirConfig.validateLocalConfigs().toMutableList()
    } catch (e: Exception) {
      print("checkUpdateRequest failed, reason is $e", "Request")
      controller.onUnexpectedException(e.message ?: "", e)
      CopyOnWriteArrayList()
    }
    print("refresh local configs and newConfigList is $newConfigList", "DataSource")
    return newConfigList
  }

  /**
   * Order matters: defaults are registered first, then hardcoded sources are copied and reported,
   * and only then is the directory validated so the copied items are included. The cache-loaded
   * notification is passed to the callback as a lambda, so the caller decides when it fires.
   */
  internal fun validateLocalConfigs(
      context: Context,
      localConfigs: List<IHardcodeSources>,
      defaultConfigs: List<String>,
      callback: (MutableList<ConfigData>, () -> Unit) -> Unit
  ) {
    stateListener.onConfigBuild(defaultConfigs)
    val list = copyAssetsConfigs(context, localConfigs)
    stateListener.onHardCodeLoaded(list)
    val newConfigList = validateLocalConfigs()
    callback(newConfigList) {
      stateListener.onCacheConfigLoaded(newConfigList)
    }
  }
}
