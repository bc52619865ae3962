/*
 * Keeps the remote upload configuration for one app id and hands it to the upload code through the
 * RemoteConfig getters. The values live in cloudConfig, which starts with empty defaults. init
 * creates the domain and app-config controls and subscribes to them. It also posts delayed check
 * tasks on the given handler. Each subscription callback clamps or keys the delivered data and
 * replaces one field of cloudConfig. The app-config callback also recomputes hashUploadTime, and
 * the event-rule callback stores the first-request flag and bitmap configs in the app's
 * preferences.
 */
package com.oplus.nearx.track.internal.remoteconfig

import android.os.Handler

import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.log.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.CloudConfigHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IEventRuleService
import com.oplus.nearx.track.internal.remoteconfig.control.AppConfigControl
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalDomainControl
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.LogHelper

import java.util.concurrent.ConcurrentHashMap

import kotlin.Pair
import kotlin.random.Random

/**
 * Getters read cloudConfig live, so they return the defaults until a subscription replaces a
 * field, and the new value afterwards.
 */
class RemoteAppConfigManager(
  private val handler: Handler,
  val appId: Long
) : RemoteConfig {

  override fun getBizUploadHost(): String = cloudConfig.bizUploadHost

  override fun getBalanceFlushIntervalTime(): Long {
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "getBalanceFlushIntervalTime: ${cloudConfig.appConfig.balanceFlushIntervalTime}"
      )
      return cloudConfig.appConfig.balanceFlushIntervalTime
    }

  override fun getBalanceSwitch(): Boolean {
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "getBalanceSwitch: ${cloudConfig.appConfig.balanceSwitch}"
      )
      return cloudConfig.appConfig.balanceSwitch
    }

  override fun getHashUploadIntervalTime(): Long {
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "getHashUploadIntervalTime: $hashUploadTime"
      )
      return hashUploadTime
    }

  override fun getTechUploadHost(): String = cloudConfig.techUploadHost

  override fun getEnableUploadTrack(): Boolean {
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "enableUploadTrack: ${cloudConfig.appConfigFlexible.enableUploadTrack}"
      )
      return cloudConfig.appConfigFlexible.enableUploadTrack
    }

  override fun getUploadIntervalTime(): Long {
      val minUploadIntervalLimit =
          RemoteGlobalConfigManager.MIN_UPLOAD_INTERVAL_LIMIT
      // The configured interval is raised to the global minimum and then to at least 1000 ms. For
      // example, a configured 800 becomes max(limit, 800) and then no less than 1000.
      val uploadIntervalTime: Long = (Math.max(minUploadIntervalLimit, cloudConfig.appConfig.uploadIntervalTime)).coerceAtLeast(1000L)
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "getUploadIntervalTime: $uploadIntervalTime"
      )
      return uploadIntervalTime
    }

  override fun getBalanceHeaderSwitch(): Long {
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "getBalanceHeaderSwitch: ${cloudConfig.appConfig.balanceHeadSwitch}"
      )
      return cloudConfig.appConfig.balanceHeadSwitch
    }

  /**
   * Told when event rules arrive or their query fails; being null just skips the notification.
   */
  internal var callback: RemoteConfigCallback? = null

  var domainControl: GlobalDomainControl? = null

  /**
   * Set to true after the first delivery of event rules, whether the list is empty or not; nothing
   * here sets it back.
   */
  internal var eventRuleLoaded: Boolean = false

  /**
   * These defaults are what getters return before any remote delivery: empty hosts, empty rule and
   * blacklist maps, and fresh entities.
   */
  internal val cloudConfig: CloudConfigHolder = CloudConfigHolder().apply {
    appConfig = AppConfigEntity()
    appConfigFlexible =
        AppConfigFlexibleEntity()
    bizUploadHost = ""
    techUploadHost = ""
    eventRules = emptyMap()
    eventBlacklist = emptyMap()
  }

  // Needs cloudConfig, so it is declared after it.
  private var hashUploadTime: Long = calculateHashUploadTime()

  /**
   * Stays null until init runs, so checkAppConfigControlUpdate and notifyUpdate do nothing with it
   * before then.
   */
  internal var appConfigControl: AppConfigControl? = null

  /**
   * Order matters: appConfigControl must exist before checkAppConfigControlUpdate, because that
   * method reaches every subscription through it. Both check tasks run 3000 ms after init.
   */
  fun init(isTestDevice: Boolean) {
    LogHelper.logger.debug(
        "RemoteConfigManager",
        "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]"
    )
    domainControl =
        GlobalDomainControl(appId, isTestDevice).apply {
          subscribeControl(
              RemoteAppConfigManagerCheckGlobalDomainControlUpdateClosure(this@RemoteAppConfigManager, isTestDevice)
          )
        }
    handler.postDelayed(
        DomainControlCheckTask(this, isTestDevice),
        3000
    )
    appConfigControl = AppConfigControl(appId, isTestDevice)
    checkAppConfigControlUpdate(isTestDevice)
    handler.postDelayed(
        AppConfigCheckTask(this, isTestDevice),
        3000
    )
    val productVersion: Pair<String, Int>? =
        appConfigControl?.configCtrl?.productVersion()
    // A reported version of 0 forces the stored first-request flag to true before it is copied
    // into the record below.
    if (productVersion != null && productVersion.second.toInt() == 0) {
      SharePreferenceHelper.getPreferenceById(appId).setFirstRequestEventRule(true)
    }
    val record = ContextManager.getTrackApi(appId)
    SharePreferenceHelper.getPreferenceById(appId).apply {
      // The record takes the stored flag, which is true when nothing has been stored.
      record.isFirstRequestEventRule = getBoolean("is_first_request_event_rule", true)
    }
  }

  /**
   * Forwards the update first to the global manager and then to both controls; a control is
   * skipped while init has not created it.
   */
  fun notifyUpdate(
    type: Int,
    productId: String
  ) {
    LogHelper.logger.debug(
        "RemoteConfigManager",
        "appId=[$appId] ===notifyUpdate==="
    )
    val companion: RemoteGlobalConfigManager.Companion =
        RemoteGlobalConfigManager
    companion.notifyUpdate(type, productId)
    domainControl?.onProductUpdated(type, productId)
    appConfigControl?.onProductUpdated(type, productId)
  }

  /**
   * Registers four subscriptions: app config, flexible config, event rules and event blacklist.
   * Each delivery overwrites the matching cloudConfig field.
   */
  fun checkAppConfigControlUpdate(isTest: Boolean) {
    appConfigControl?.subscribeAppConfig { entity ->
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] isTestDevice=[$isTest] query appConfig success... appConfig result: $entity"
      )
      // Keep the server values inside the supported ranges.
      var uploadIntervalCount = 100
      // Each value is clamped from above and then from below. For example, a count of 150 becomes
      // 100 and a count of 10 becomes 30, so the count stays in 30..100.
      if (entity.uploadIntervalCount > 100) {
        entity.uploadIntervalCount = uploadIntervalCount
      }
      uploadIntervalCount = 30
      if (entity.uploadIntervalCount < 30) {
        entity.uploadIntervalCount = uploadIntervalCount
      }
      // The upload interval stays in 5000..300000 ms.
      var uploadIntervalTime: Long = 300000
      if (entity.uploadIntervalTime > 300000) {
        entity.uploadIntervalTime = uploadIntervalTime
      }
      uploadIntervalTime = 5000
      if (entity.uploadIntervalTime < 5000) {
        entity.uploadIntervalTime = uploadIntervalTime
      }
      // hashTimeFrom and hashTimeUntil each stay in 15000..21600000 ms; their relative order is
      // left as delivered.
      var hashTimeFrom: Long = 21600000
      if (entity.hashTimeFrom > 21600000) {
        entity.hashTimeFrom = hashTimeFrom
      }
      hashTimeFrom = 15000
      if (entity.hashTimeFrom < 15000) {
        entity.hashTimeFrom = hashTimeFrom
      }
      var hashTimeUntil: Long = 21600000
      if (entity.hashTimeUntil > 21600000) {
        entity.hashTimeUntil = hashTimeUntil
      }
      hashTimeUntil = 15000
      if (entity.hashTimeUntil < 15000) {
        entity.hashTimeUntil = hashTimeUntil
      }
      // The hash upload count stays in 100..500, the balance interval in 15000..86400000 ms and
      // the flush interval in 15000..604800000 ms.
      var hashUploadIntervalCount = 500
      if (entity.hashUploadIntervalCount > 500) {
        entity.hashUploadIntervalCount = hashUploadIntervalCount
      }
      hashUploadIntervalCount = 100
      if (entity.hashUploadIntervalCount < 100) {
        entity.hashUploadIntervalCount = hashUploadIntervalCount
      }
      var balanceIntervalTime: Long = 86400000
      if (entity.balanceIntervalTime > 86400000) {
        entity.balanceIntervalTime = balanceIntervalTime
      }
      balanceIntervalTime = 15000
      if (entity.balanceIntervalTime < 15000) {
        entity.balanceIntervalTime = balanceIntervalTime
      }
      var balanceFlushIntervalTime: Long = 604800000
      if (entity.balanceFlushIntervalTime > 604800000) {
        entity.balanceFlushIntervalTime = balanceFlushIntervalTime
      }
      balanceFlushIntervalTime = 15000
      if (entity.balanceFlushIntervalTime < 15000) {
        entity.balanceFlushIntervalTime = balanceFlushIntervalTime
      }
      // hashUploadTime must be recomputed after this assignment because calculateHashUploadTime
      // reads cloudConfig.appConfig.
      cloudConfig.appConfig = entity
      hashUploadTime = calculateHashUploadTime()
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] isTestDevice=[$isTest] query appConfig success " +
              "update hashUploadTime:$hashUploadTime"
      )
      val loggerAvailable: Boolean = LogManager.getInstance().isLoggerAvailable
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "isSupportHLog--->$loggerAvailable,enableHLog--->${entity.enableHLog}"
      )
      // HLog is only switched on here; a delivery with enableHLog false leaves an already enabled
      // logger as it is.
      if (LogManager.getInstance().isLoggerAvailable && entity.enableHLog) {
        LogManager.getInstance().init(GlobalConfigHelper.context)
        LogManager.getInstance().enableHLog = entity.enableHLog
      }
      LogHelper.logger.debug(
          "HLog",
          "appId=[$appId], HLog function is ${entity.enableHLog}"
      )
    }
    appConfigControl?.subscribeAppConfigFlexible { entity ->
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] isTestDevice=[$isTest] " +
              "query appConfigFlexibleEntity success... appConfigFlexibleEntity result: $entity"
      )
      cloudConfig.appConfigFlexible = entity
      // When uploading is disabled, the control is asked to check for an update again.
      if (!entity.enableUploadTrack) {
        appConfigControl?.checkUpdate()
      }
    }
    val control = appConfigControl
    if (control != null) {
      // Rules are keyed as "eventType_eventId", and a later duplicate replaces an earlier one. An
      // empty list keeps the previous rules but sets the first-request flag back to true.
      val subscriber: (List<EventRuleEntity>) -> Unit = { rules ->
        val rulesByKey = ConcurrentHashMap<String, EventRuleEntity>()
        for (rule in rules)
          rulesByKey["${rule.eventType}_${rule.eventId}"] = rule
        if (rulesByKey.isNotEmpty()) {
          cloudConfig.eventRules = rulesByKey
        }
        if (rules.isNotEmpty()) {
          val record = ContextManager.getTrackApi(appId)
          if (record.isFirstRequestEventRule) {
            record.isFirstRequestEventRule = false
            SharePreferenceHelper.getPreferenceById(appId).setFirstRequestEventRule(false)
          }
        } else {
          val record = ContextManager.getTrackApi(appId)
          record.isFirstRequestEventRule = true
          SharePreferenceHelper.getPreferenceById(appId).setFirstRequestEventRule(true)
          LogHelper.logger.info(
              "RemoteConfigManager",
              "appId=[$appId] " +
                  "isTestDevice=[$isTest] query appConfig success... " +
                  "eventRule result is empty allow upload"
          )
        }
        callback?.onEventRuleSuccess()
        LogHelper.logger.debug(
            "RemoteConfigManager",
            "appId=[$appId] isTestDevice=[$isTest] query appConfig success... eventRule result: $rules"
        )
        eventRuleLoaded = true
        // Store the bitmap config of every event rule that has one now or had one before.
        LogHelper.execute {
          // Writes bitMapConfig under "<key>_dcc" when either the stored or the new value is
          // non-zero. A stored 5 with a new 0 is overwritten with 0, while 0 and 0 is skipped.
          ContextManager.getTrackApi(appId).remoteConfigManager.cloudConfig.eventRules
            .forEach { (eventID, config) ->
              if (config != null && (
                      SharePreferenceHelper.getPreferenceById(appId)
                          .getLong("${eventID}_dcc") != 0L ||
                          config.bitMapConfig != 0L
                      )
              ) {
                SharePreferenceHelper.getPreferenceById(appId).apply {
                  putLong(
                      config.bitMapConfig,
                      "${eventID}_dcc"
                  )
                }
              }
            }
        }
      }
      // A failed event-rule query only notifies the callback with appId and logs; cloudConfig
      // keeps its current rules.
      val onError: (Throwable) -> Unit = {
        callback?.onEventRuleError(appId)
        LogHelper.logger.debug(
            "RemoteConfigManager",
            "appId=[$appId] isTestDevice=[$isTest] eventRule subscribe error: ${it.message}"
        )
      }
      // The event-rule stream comes from configCtrl for the control's rule config code and is
      // subscribed on the io scheduler. Its disposable is kept on the control, and is null when
      // getData returns null.
      val data: Observable<List<EventRuleEntity>>? =
          control.configCtrl.create(IEventRuleService::class.java, control.eventRuleConfigCode, 1).getData()
      control.eventRuleDisposable = data?.subscribeOn(Scheduler.io())?.subscribe(subscriber, onError)
    }
    // Keyed the same way as event rules; an empty list keeps the previous blacklist.
    appConfigControl?.subscribeEventBlacklist { list ->
      val blacklistByKey = ConcurrentHashMap<String, EventBlackEntity>()
      for (blackEntity in list)
        blacklistByKey["${blackEntity.eventType}_${blackEntity.eventId}"] = blackEntity
      if (blacklistByKey.isNotEmpty()) {
        cloudConfig.eventBlacklist = blacklistByKey
      }
      LogHelper.logger.debug(
          "RemoteConfigManager",
          "appId=[$appId] " +
              "isTestDevice=[$isTest] query appConfig success... blackEventRule result: $list"
      )
    }
  }

  /** how long the balance counts wait between two uploads, in ms */
  fun getBalanceUploadInterval(): Long = cloudConfig.appConfig.balanceIntervalTime

  fun getDisableNetConnectedFlush(): Boolean {
    LogHelper.logger.debug(
        "RemoteConfigManager",
        "appId=[$appId] " +
            "getDisableNetConnectedFlush: ${cloudConfig.appConfig.disableNetConnectedFlush}"
    )
    return cloudConfig.appConfig.disableNetConnectedFlush
  }

  /**
   * Returns a random delay between the smaller and larger of the two hash times, so a swapped
   * from/until pair still works.
   */
  private fun calculateHashUploadTime(): Long {
    val max = Math.max(
        cloudConfig.appConfig.hashTimeFrom,
        cloudConfig.appConfig.hashTimeUntil
    )
    val hashMinTimeLimit =
        RemoteGlobalConfigManager.MIN_UPLOAD_INTERVAL_LIMIT
    val min = Math.min(
        cloudConfig.appConfig.hashTimeFrom,
        cloudConfig.appConfig.hashTimeUntil
    )
    // The lower bound is raised to the global minimum, and the upper bound to at least from +
    // 1000. Random.nextLong needs until > from, and its upper bound is exclusive. For example,
    // both times at 15000 give a delay in [from, from + 1000).
    val from: Long = (min).coerceAtLeast(hashMinTimeLimit)
    val until: Long = (max).coerceAtLeast(from + 1000)
    return Random.nextLong(from, until)
  }
}
