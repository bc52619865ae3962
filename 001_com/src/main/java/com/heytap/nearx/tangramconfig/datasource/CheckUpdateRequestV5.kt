/*
 * Builds a batched config update request from the match conditions and ID provider, posts it
 * gzipped and Base64-encoded, and keeps a stored error backoff window. requestUpdateConfig
 * assembles one product request and hands it to sendCheckUpdateRequest. That method first asks
 * shouldBlockRequest, then checks the network, then sends. After each response, checkResponse
 * either clears the cached error or records it with a random expiry, so a failed response blocks
 * later requests until that time passes. The three error keys in KitSPUtils are shared state, and
 * pkgName must be set by requestUpdateConfig before sending, since the header and the kitversion
 * check read it.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.mspsdk.core.MspKitInfo
import com.heytap.common.Logger as ThreadLocalRandomSource
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.IIdProvider
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.CommonSystemCondition
import com.heytap.nearx.tangramconfig.bean.SystemCondition
import com.heytap.nearx.tangramconfig.bean.gzip
import com.heytap.nearx.tangramconfig.bean.unGzip
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.nearx.tangramconfig.strategy.StrategyHelper
import java.util.Base64
import com.heytap.nearx.tangramconfig.util.KitSPUtils
import com.heytap.nearx.tangramconfig.util.printDesensitize
import com.heytap.nearx.tangramconfig.util.printHostDesensitize
import com.heytap.nearx.tangramconfig.util.printIPAddrDesensitize
import java.util.Random
import java.util.UUID

class CheckUpdateRequestV5 {
  private val client: ICloudHttpClient
  private val controller: TangramConfigCtrl
  private val productId: String
  private val matchConditions: MatchConditions
  val logger: ThreadLocalRandomSource
  val provider: IIdProvider
  /**
   * Per-product key for the interval parameters, for example productId "p1" gives
   * "p1-intervalParameter"; it is passed to discreteTimeManager when the response carries
   * products.
   */
  private val INTERVAL_PARAMS: String

  constructor(client: ICloudHttpClient, controller: TangramConfigCtrl, productId: String, matchConditions: MatchConditions) {
    this.client = client
    this.controller = controller
    this.productId = productId
    this.matchConditions = matchConditions
    logger = controller.logger
    provider = controller.idProvider
    INTERVAL_PARAMS = "$productId-intervalParameter"
  }

  /**
   * Stays empty until requestUpdateConfig copies matchConditions.package_name into it. While
   * empty, pkg.contains("") is true, so kitversion is appended whenever the kit package name is
   * non-empty.
   */
  var pkgName = ""

  //异常信息缓存的key
  private fun errorCacheTimeKey() = "error_cache_time"
  /**
   * The three key strings do not include productId, so every instance reads and writes the same
   * backoff window.
   */
  private fun errorCacheCodeKey() = "error_cache_code"
  private fun errorCacheMessageKey() = "error_cache_message"


  /**
   * 缓存异常信息并设置异常时间
   * 计算方式：当前时间 + 随机 [0, 最大屏蔽时长] 的毫秒数
   */
  private fun cacheErrorInfo(code: Int, message: String?) {
    // The backoff value is added straight to currentTimeMillis, so it acts as milliseconds; the
    // default of 120 gives an expiry at most 120 ms ahead.
    val currentTime = System.currentTimeMillis()
    //读取已缓存的策略，获取最大屏蔽时长
    val strategyStr = KitSPUtils.getSpString("strategy")
    // Falls back to 120 when no strategy is stored or its JSON cannot be converted.
    val backoffTime = if (strategyStr.isNullOrEmpty()) {
      //默认值
      120L
    } else {
      try {
        StrategyHelper.convJsonToStrategy(strategyStr).backoff
      } catch (e: Exception) {
        //默认值
        120L
      }
    }

    // 生成随机值，范围 [0, backoffTime]
    val randomBackoffTime = Random().nextInt((backoffTime + 1).toInt()).toLong()
    print("cacheErrorInfo: randomBackoffTime $randomBackoffTime backoffTime $backoffTime")

    // nextInt(backoff + 1) yields 0..backoff inclusive, for example nextInt(121) for 120. A draw
    // of 0 makes expireTime equal to currentTime, and shouldBlockRequest's strict currentTime <
    // expireTime then never blocks.
    val expireTime = currentTime + randomBackoffTime
    KitSPUtils.updateSpLong(errorCacheTimeKey(), expireTime)
    KitSPUtils.updateSpString(errorCacheCodeKey(), code.toString())
    // A null message is stored as "Unknown error", so the block log in shouldBlockRequest always
    // has text.
    KitSPUtils.updateSpString(errorCacheMessageKey(), message ?: "Unknown error")

    print("cacheErrorInfo: 缓存异常信息 - 当前时间: $currentTime, 到期时间: $expireTime, " +
            "最大屏蔽时长: ${backoffTime}ms, 随机屏蔽时长: ${randomBackoffTime}ms, 错误码: $code, 错误信息: $message")
  }

  /**
   * 检查网络响应，若异常则缓存异常信息
   */
  private fun checkResponse(response: IResponse) {
    try {
      // A response flagged isException clears the window just like a success. Only the remaining
      // non-success responses open a backoff.
      if (response.isSuccess || response.isException) {
        // 请求成功或异常，清除异常缓存
        clearErrorCache()
      } else {
        // 请求失败，缓存异常信息并设置过期时间
        cacheErrorInfo(response.code, response.message)
      }
    } catch (t: Throwable) {
      // Any throwable from reading or writing the cache, including from cacheErrorInfo, is only
      // logged, so sendCheckUpdateRequest carries on with the response.
      error(t)
    }
  }

  /**
   * 清除异常缓存
   */
  private fun clearErrorCache() {
    // An expiry of 0 marks "no window", because shouldBlockRequest only looks further when
    // expireTime > 0.
    KitSPUtils.updateSpLong(errorCacheTimeKey(), 0L)
    KitSPUtils.updateSpString(errorCacheCodeKey(), "")
    KitSPUtils.updateSpString(errorCacheMessageKey(), "")

    print("clearErrorCache: 清除异常缓存")
  }


  /**
   * Both helpers log through logger with the default tag "Request".
   */
  private fun error(any: Any?, tag: String? = "Request") {
    logger.d(tag, any.toString())
  }

  private fun print(any: Any?, tag: String? = "Request") {
    logger.a(tag, any.toString())
  }


  /**
   * Returns null when blocked, offline, on a non-success or bodiless response, or on any
   * throwable. Otherwise it returns the decoded response, even if its error_code is not 200.
   */
  private fun sendCheckUpdateRequest(
    context: Context,
    checkUpdateUrl: String,
    checkUpdateRequest: BatchCheckUpdateConfigRequest
  ): BatchCheckUpdateConfigResponse? {

    // 检查是否需要屏蔽请求
    if (shouldBlockRequest()) {
      print("sendCheckUpdateRequest: 请求被异常缓存屏蔽，跳过本次请求")
      return null
    }

    // 网络检查
    val deviceInfo = DeviceInfo(context)
    if (!deviceInfo.isConnectNet()) {
      print("sendCheckUpdateRequest: 当前网络不可用")
      return null
    }

    // toUrl encodes and gzips the request a second time, only to build this log line.
    print("sendCheckUpdateRequest url : ${printHostDesensitize(checkUpdateUrl.toUrl(checkUpdateRequest))}")

    var pkg = MspKitInfo.get(controller.context).kitPackageName
    // Example: pkgName "com.a" with kit package "com.a.kit" gives "?kitversion=<kitVersion>". Any
    // kit package that does not contain pkgName gives "".
    pkg = if (!TextUtils.isEmpty(pkg)) {
      if (pkg.contains(pkgName)) {
        "?kitversion=${MspKitInfo.get(controller.context).kitVersion}"
      } else {
        ""
      }
    } else {
      ""
    }
    print("sendCheckUpdateRequest extUrl : $pkg")

    // The X-PkgName header carries pkgName, so requestUpdateConfig must have set it first.
    val request = IRequest.Builder()
      .url("$checkUpdateUrl$pkg")
      .addParams("body", checkUpdateRequest.toBody())
      .addHeader(HEADER_KEY, pkgName)
      .addHeader("Content-Type", "application/x-www-form-urlencoded")
      .addHeader("Content-Encoding", "gzip")
      .setTimeOut(10 * 1000, 10 * 1000, -1)
      .build()
    try {
      val response = client.sendRequest(request)
      print("sendCheckUpdateRequest batchResponse isSuccess : ${response.isSuccess}")
      // 检查响应并缓存异常信息
      checkResponse(response)
      if (response.isSuccess && response.body() != null) {
        val batchResponse: BatchCheckUpdateConfigResponse =
          BatchCheckUpdateConfigResponse.ADAPTER.decode(unGzip(response.body()!!))
        print(
          "url: ${printHostDesensitize(request.url)} \n request: ${printDesensitize(checkUpdateRequest)} \n response: $batchResponse")

        // Interval parameters are updated only for error_code 200 with a non-empty product list;
        // batchResponse is returned either way.
        if (batchResponse.error_code != null && batchResponse.error_code == 200) {
          batchResponse.product?.takeUnless { it.isEmpty() }?.let {
            print("batchResponse : ${printHostDesensitize(batchResponse)}")
            print("batchResponse productList : ${printHostDesensitize(batchResponse.product)}")

            //更新 parting-product-minutes 值
            updateSpTimeParams(response)
            val checkUpdateConfigResponse = batchResponse.product[0]
          }
        }
        return batchResponse
      } else {
        error(
          "url: ${printHostDesensitize(request.url)} , request: ${printDesensitize(checkUpdateRequest)} \n error response: code[${response.code}], reason: ${printIPAddrDesensitize(response.message)}, \n header[${response.header}],\n body:[${response.body()?.toString(Charsets.UTF_8)}] "
        )
        return null
      }
    } catch (t: Throwable) {
      // Covers exceptions from sendRequest, decoding and logging alike; control then falls through
      // to return null.
      error("url: ${printHostDesensitize(request.url)} , request: ${printDesensitize(checkUpdateRequest)} \n error :${printIPAddrDesensitize(t.toString())}  ")
    }
    return null
  }

  /**
   * 检查是否需要屏蔽请求
   */
  private fun shouldBlockRequest(): Boolean {
    // An expired window is cleared on the first check after it lapses. For example, expireTime
    // 1000 and now 1050 clears the cache and returns false.
    val expireTime = KitSPUtils.getSpLong(errorCacheTimeKey(), 0L)
    val currentTime = System.currentTimeMillis()

    print("shouldBlockRequest: expireTime $expireTime currentTime $currentTime")

    if (expireTime > 0) {
      if (currentTime < expireTime) {
        // Code and message are read back only for the log line; they do not affect the decision.
        val errorCode = KitSPUtils.getSpString(errorCacheCodeKey()) ?: "unknown"
        val errorMessage = KitSPUtils.getSpString(errorCacheMessageKey()) ?: "unknown"
        val remainingTime = expireTime - currentTime
        print("shouldBlockRequest: 异常缓存未过期，屏蔽请求。错误码: $errorCode, 错误信息: $errorMessage, 剩余屏蔽时间: ${remainingTime}ms")
        return true
      } else {
        clearErrorCache()
        print("shouldBlockRequest: 异常缓存已过期，清除缓存并允许请求")
      }
    }

    return false
  }

  /**
   * Wire-encodes the request, gzips it and applies URL-safe Base64, then appends the fixed
   * sdkVersion=1221.
   */
  private fun BatchCheckUpdateConfigRequest.toBody(): String {
    val gzip = gzip(BatchCheckUpdateConfigRequest.ADAPTER.encode(this))
    return "body=${Base64.getUrlEncoder().encodeToString(gzip)}&sdkVersion=1221"
  }

  /**
   * Produces a readable string used only for logging; it is not the URL that is sent.
   */
  private fun String.toUrl(request: BatchCheckUpdateConfigRequest): String {
    val gzip = gzip(BatchCheckUpdateConfigRequest.ADAPTER.encode(request))
    return "host : $this\nbody : " + Base64.getUrlEncoder().encodeToString(gzip) + "&sdkVersion=1221"
  }

  /**
   * 更新 parting-product-minutes 值，
   */
  private fun updateSpTimeParams(response: IResponse) {
    // 通过 parting-product-minutes 响应头获取区间参数
    val partingProductMinutes = response.header["parting-product-minutes"].toString()
    // The header value is turned into a string, so a missing header is passed on as the text
    // "null".
    logger.a(
      "partingProductMinutes",
      "partingProductMinutes is $partingProductMinutes"
    )
    controller.discreteTimeManager.updateIntervalTimeParamsWithSP(
      INTERVAL_PARAMS,
      partingProductMinutes
    )
  }

  /**
   * Wraps all non-null items into a single CheckUpdateConfigRequest inside one batch, with the
   * common system condition attached at batch level.
   */
  fun requestUpdateConfig(
    context: Context,
    checkUpdateUrl: String,
    items: List<CheckUpdateConfigItem?>,
    dimen: Int
  ): BatchCheckUpdateConfigResponse? {

    val productList = mutableListOf<CheckUpdateConfigRequest>()

    val checkUpdateConfigRequestBuilder: CheckUpdateConfigRequest.Builder =
      CheckUpdateConfigRequest.Builder()


    print("++ matchConditions : ${printDesensitize(matchConditions)}")
    // Must run before sendCheckUpdateRequest, which reads pkgName for the header and the
    // kitversion query.
    pkgName = matchConditions.package_name
    val systemConditionBuilder = SystemCondition.Builder()
    systemConditionBuilder.adg_model(matchConditions.adg)
    systemConditionBuilder.build_number(matchConditions.build_number)
    systemConditionBuilder.channel_id(matchConditions.channel_id)
    systemConditionBuilder.package_name(matchConditions.package_name)
    systemConditionBuilder.preview(matchConditions.preview)
    systemConditionBuilder.region_code(matchConditions.regionCode)
    systemConditionBuilder.version_code(matchConditions.version_code)
    systemConditionBuilder.platform_os_version(matchConditions.platform_os_version)
    systemConditionBuilder.platform_android_version(matchConditions.platform_android_version)
    systemConditionBuilder.version_name = matchConditions.versionName
    systemConditionBuilder.resolution_width = matchConditions.resolution_width
    systemConditionBuilder.resolution_height = matchConditions.resolution_height
    systemConditionBuilder.imei = provider?.imei

    val commonSystemConditionBuilder = CommonSystemCondition.Builder()
    commonSystemConditionBuilder.duid = provider?.duid
    commonSystemConditionBuilder.ouid = provider?.ouid
    commonSystemConditionBuilder.guid = provider?.guid
    commonSystemConditionBuilder.model = matchConditions.model
    commonSystemConditionBuilder.platform_brand = matchConditions.platform_brand
    // android_version comes from the running device's Build.VERSION.RELEASE, while the other
    // fields come from matchConditions or the ID provider.
    commonSystemConditionBuilder.android_version = Build.VERSION.RELEASE
    commonSystemConditionBuilder.os_version = controller.getOSVersion()

    print("++ SystemCondition : ${printDesensitize(systemConditionBuilder.build())}")
    val mutableListOf = mutableListOf<CheckUpdateConfigItem>()
    var resetFlag = false
    for (checkUpdateConfigItem in items) {
      // Null entries are dropped, so an all-null list sends a product request with no items.
      if (checkUpdateConfigItem == null) continue

      val configItemBuilder = CheckUpdateConfigItem.Builder()
      configItemBuilder.config_code(checkUpdateConfigItem.config_code)
      // version is converted to Int only when present; otherwise the builder's version is left
      // unset.
      checkUpdateConfigItem.version?.let { configItemBuilder.version(it.toInt()) }
      configItemBuilder.config_version = checkUpdateConfigItem.config_version
      mutableListOf.add(configItemBuilder.build())

      // Both fields equal to Integer.MIN_VALUE mark a config that has never been fetched. For
      // example, items A(version 5, config_version 3) and B(MIN, MIN) set resetFlag, and
      // product_version is forced to 0 below.
      if (checkUpdateConfigItem.config_version == Integer.MIN_VALUE
          && checkUpdateConfigItem.version == Integer.MIN_VALUE && !resetFlag) {
        // 说明存在某一个配置第1次请求
        print("++ batchRequestV2 : 说明存在未拉取过的配置,重置请求产品版本")
        resetFlag = true
      }
    }
    checkUpdateConfigRequestBuilder.item(mutableListOf)
    checkUpdateConfigRequestBuilder.system_condition(systemConditionBuilder.build())

    checkUpdateConfigRequestBuilder.product_id = productId
    // A fresh UUID on each call gives every request its own req_id.
    val reqId = UUID.randomUUID().toString()
    checkUpdateConfigRequestBuilder.req_id(reqId)
    checkUpdateConfigRequestBuilder.custom_params.putAll(matchConditions.map)

    // 添加产品版本信息
    val productVersion = controller.productVersion()
    // The second element of the controller's product version pair is used; with no pair, 0 is
    // sent.
    if (productVersion != null) {
      checkUpdateConfigRequestBuilder.product_version(productVersion.second)
    } else {
      checkUpdateConfigRequestBuilder.product_version(0)
    }
    // 如果resetFlag为true，说明存在某一个配置第1次请求，则产品版本置为0
    if (resetFlag) {
      checkUpdateConfigRequestBuilder.product_version(0)
    }

    productList.add(checkUpdateConfigRequestBuilder.build())

    val batchCheckUpdateConfigRequestBuilder = BatchCheckUpdateConfigRequest.Builder()
    // productList always holds exactly the one request built above.
    productList.let { batchCheckUpdateConfigRequestBuilder.product.addAll(it) }
    batchCheckUpdateConfigRequestBuilder.common_system_condition(commonSystemConditionBuilder.build())
    print("++ batchRequestV2 : ${printDesensitize(batchCheckUpdateConfigRequestBuilder.build())}")
    return sendCheckUpdateRequest(context, checkUpdateUrl, batchCheckUpdateConfigRequestBuilder.build())
  }

  companion object {
    /**
     * Header name under which pkgName is sent with each check-update request.
     */
    private const val HEADER_KEY = "X-PkgName"
  }
}
