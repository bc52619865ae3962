/*
 * Records one tracking event from start to finish on whichever thread runs it. It stamps the event
 * with a time from NtpHelper and applies the cloud blacklist for its group and id. It then builds
 * the event JSON, encrypts it with AES-CTR and stores it in one of five entity types, chosen by
 * upload type and network type. The caller's callBack learns the outcome as a status code, either
 * directly for filtered events or through TrackRecordManagerTrackClosure. Unless the event is
 * filtered or the insert fails, the task then checks the event's bitmap config and a per-event
 * rate window before handing the unencrypted head and body to a DccSendTask.
 */
package com.oplus.nearx.track.internal.record

import android.content.ContentValues
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.oplus.dcc.track.DccSendTask
import com.oplus.dcc.track.DccTrackManager
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.model.BitMapConfig
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.AESUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

internal class TrackEventTask(
        private val manager: EventBalanceRecorder,
        private val properties: JSONObject,
        private val eventGroup: String,
        private val eventId: String,
        private val callBack: (TrackBean?, Int, Boolean, Boolean, Int) -> Unit
) : Runnable {
    override fun run() {
        // Atomic references let the NTP closure hand back the event time and the at-top flag. The
        // bean is built from whatever they hold once getNtpTime returns, and the starting values
        // are 0 and 1.
        val nowTime = AtomicReference<Long?>(0L)
        val isATrackAtTop = AtomicReference<Int?>(1)
        // Stored in the bean as 1 or 0. With manual reporting the value comes from the track API;
        // otherwise it comes from the per-appId preference, which counts as true when the
        // preference is absent.
        val isFirstRequest = if (GlobalConfigHelper.manualReportEvent) {
            if (ContextManager.getTrackApi(manager.appId).isFirstRequestEventRule) 1 else 0
        } else {
            if (SharePreferenceHelper.getPreferenceById(manager.appId).getBoolean("is_first_request_event_rule", true)) 1 else 0
        }
        // An empty properties object yields an empty string rather than "{}"; only a failure while
        // serializing falls back to "{}".
        val propertiesJsonStr = try {
            if (properties.length() == 0) "" else properties.toString()
        } catch (e: Exception) {
            LogHelper.logger.d("TrackExt", e.toString())
            "{}"
        }
        // get current time from NTP server
        NtpHelper.getNtpTime(TrackRecordManagerTrackRunnableClosure1x1(nowTime, isATrackAtTop))
        val trackBean = TrackBean(eventGroup, eventId, nowTime.get()!!, propertiesJsonStr, isATrackAtTop.get()!!, isFirstRequestEventRule = isFirstRequest)
        LogHelper.logger.i("TrackEvent", "appId=[${manager.appId}], data=[$trackBean]]")
        // 关键信息过滤
        val filterMap = ContextManager.getTrackApi(manager.appId).remoteConfigManager.cloudConfig.eventBlacklist
        // Blacklist entries are keyed by group and id joined with an underscore, so group "a" with
        // id "b" looks up "a_b".
        val blackEntity = filterMap[trackBean.event_group + "_" + trackBean.event_id]
        val beanNullable: TrackBean? =
            if (blackEntity == null) {
                trackBean
            } else {
                // The carrier is loaded only when unknown, and a missing one becomes an empty
                // string, which never matches an operator list below.
                if (PhoneMsgUtil.operator == null) {
                    PhoneMsgUtil.loadPhoneMsg()
                }
                val operator = PhoneMsgUtil.operator ?: ""
                var isFiltered = false
                try {
                    val blackKey = blackEntity.blackKey.trim().toString()
                    // A blank key list or a literal "[]" names no keys, so a matching rule drops
                    // the whole event instead of stripping keys.
                    val hasBlackKey = blackKey.isNotEmpty() && !TextUtils.equals(blackKey, "[]")
                    val operationBlackList = blackEntity.operationBlackList
                    // With no operator list the rule applies on every device: named keys are
                    // removed from the bean, otherwise the event is dropped.
                    if (operationBlackList.isNullOrEmpty() || TextUtils.equals(operationBlackList.trim().toString(), "[]")) {
                        if (hasBlackKey) {
                            removeEventInfoKeys(blackKey, trackBean)
                        } else {
                            isFiltered = true
                        }
                    } else {
                        LogHelper.logger.v("DataFilterBlackList", "appId=[${manager.appId}] EventFilter: is contains operation = [${operationBlackList.contains(operator)}]")
                        // only events of an operator on the list are filtered
                        if (operator.isNotEmpty() && operationBlackList.contains(operator)) {
                            if (hasBlackKey) {
                                removeEventInfoKeys(blackKey, trackBean)
                            } else {
                                isFiltered = true
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // When a JSONException escapes the rule handling, isFiltered is still false,
                    // so the event is kept and recorded.
                    LogHelper.logger.d("DataFilterBlackList", "appId=[${manager.appId}] EventFilter: generate cacheEventRuleMap error=[${LogHelper.throwableToString(e)}]")
                }
                if (isFiltered) {
                    LogHelper.logger.v("DataFilterBlackList", "appId=[${manager.appId}] EventFilter: blackList is open , [eventType=${trackBean.event_group}]_[eventId=${trackBean.event_id}] is in the whiteList range,can't upload")
                    null
                } else {
                    trackBean
                }
            }
        if (beanNullable == null) {
            LogHelper.logger.i("TrackRecord", "appId=[${manager.appId}], result=[success:false, msg:\"event is filtered by the blacklist\"], data=[$trackBean]")
        }
        // filterTrackBean runs only on beans that passed the blacklist and may reject the event
        // too. In either case the callback gets the original trackBean with code -100, and nothing
        // is stored or forwarded.
        val bean = beanNullable?.run { filterTrackBean(manager.appId, trackBean) }
                ?: return callBack.invoke(trackBean, 0, false, false, -100)

        // The remaining outcomes reach callBack through this closure: -200 when the insert fails,
        // -101 when no entity was built and 200 after a stored event.
        val insertCallback = bean.run {
            TrackRecordManagerTrackClosure(bean, callBack)
        }
        // These values come from the bean returned by filterTrackBean, so they reflect any changes
        // it made.
        val isRealTime = bean.is_realtime()
        val uploadType = bean.upload_type
        val dataType = bean.data_type
        val dataJson = TrackParseUtil.buildTrackEventJson(manager.appId, bean)
        // Any other network type selects the Wifi entity variants below.
        val isNet = bean.event_net_type.value == EventNetType.NET_TYPE_ALL_NET.value
        // 非加密日志打印的打印
        LogHelper.logger.v("TrackRecord", "appId=[${manager.appId}] event_group: ${bean.event_group}, event_id: ${bean.event_id}")
        // Reparsing gives a separate copy, so the identifying head fields removed for logging stay
        // in dataJson, which is what gets encrypted and later forwarded.
        val logJson = JSONObject(dataJson.toString())
        val logHead = logJson.optJSONObject("head")
        if (logHead != null) {
            logHead.remove("\$client_id")
            logHead.remove("\$app_uuid")
            logHead.remove("\$carrier")
            logHead.remove("\$rom_version")
        }
        LogHelper.logger.v("TrackRecord", "appId=[${manager.appId}] uploadType[$uploadType], track event unencrypted data=[$logJson]")
        val source = dataJson.toString()
        val key = ContextManager.getTrackApi(manager.appId).secretManager.getAesKey()
        // A fresh random IV for each event means the same payload encrypts differently every time.
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        var jsonObj: String? = source
        // If either the source or the key is empty, jsonObj keeps the plaintext source and that
        // string is stored as it is.
        if (source.isNotEmpty() && key.isNotEmpty()) {
            val result = runCatching {
                // the key is cut or zero-padded to 16 bytes
                val keyBytes = key.toByteArray(Charsets.UTF_8)
                val secretKey = ByteArray(16)
                // For example, a 10-byte key fills secretKey[0..9] and leaves the last 6 bytes
                // zero, while a 20-byte key keeps only its first 16.
                var index = 0
                while (index < keyBytes.size && index < 16) {
                    secretKey[index] = keyBytes[index]
                    index++
                }
                val secretKeySpec = SecretKeySpec(secretKey, "AES")
                val ivSpec = IvParameterSpec(iv)
                // CTR mode needs no padding, so the ciphertext is exactly as long as the UTF-8
                // source.
                val cipher = Cipher.getInstance("AES/CTR/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec)
                val encrypted = cipher.doFinal(source.toByteArray(AESUtils.CHARSET_UTF_8))
                // the IV is written ahead of the ciphertext
                val buffer = ByteBuffer.allocate(16 + encrypted.size)
                buffer.put(iv)
                buffer.put(encrypted)
                // Example: a 100-byte source gives 116 bytes with the IV, which NO_WRAP Base64
                // turns into 156 characters on one line.
                Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                LogHelper.logger.v("AESUtils", "encryptWithBase64: error=" + LogHelper.throwableToString(error))
            }
            // A failed encryption leaves jsonObj null, which skips the database and reports -101.
            jsonObj = result.getOrNull()
        }
        val finalData: TrackEventEntity? = if (jsonObj == null) {
            LogHelper.logger.i("TrackRecord", "appId=[${manager.appId}], result=[success:false, msg:\"event encrypt failed\"], data=[$dataJson.toString()]")
            null
        } else {
            // Real-time events use one entity type. Hash and all other upload types are each split
            // by network type, giving five possible entity classes.
            if (uploadType == UploadType.REALTIME.value) {
                TrackEventRealTime(0L, data = jsonObj, eventTime = bean.event_time, encryptType = 1, dataType = dataType, eventCacheStatus = bean.event_cache_status)
            } else if (uploadType == UploadType.HASH.value) {
                if (isNet) {
                    TrackEventHashAllNet(0L, data = jsonObj, eventTime = bean.event_time, encryptType = 1, dataType = dataType, eventCacheStatus = bean.event_cache_status)
                } else {
                    TrackEventHashWifi(0L, data = jsonObj, eventTime = bean.event_time, encryptType = 1, dataType = dataType, eventCacheStatus = bean.event_cache_status)
                }
            } else {
                if (isNet) {
                    TrackEventAllNet(0L, data = jsonObj, eventTime = bean.event_time, encryptType = 1, dataType = dataType, eventCacheStatus = bean.event_cache_status)
                } else {
                    TrackEventWifi(0L, data = jsonObj, eventTime = bean.event_time, encryptType = 1, dataType = dataType, eventCacheStatus = bean.event_cache_status)
                }
            }
        }
        if (finalData != null) {
            // insertEvents signals failure with -1, as checked below; any other value is passed on
            // to addCount.
            val insertValue = manager.trackEventDao.insertEvents(arrayListOf(finalData))
            // 是否insert成功，true， false.
            val isInsertSuccess = insertValue != -1
            if (!isInsertSuccess) {
                LogHelper.logger.i("TrackRecord", "appId=[${manager.appId}], result=[success:false, msg:\"event save database failed\"], data=[$bean]")
                insertCallback.invoke(insertValue, isRealTime, isInsertSuccess, -200)
                // Returning here also skips the DCC forwarding, unlike the path taken when no
                // entity was built.
                return
            }
            val isTech = dataType == DataType.TECH.value
            // Only events with cache status 1 that are not technical data go into the balance
            // record, together with their upload type.
            if (isInsertSuccess && finalData.eventCacheStatus == 1 && !isTech) {
                manager.recordBalance(uploadType, listOf(finalData))
            }
            // On success the callback receives the code from addCount, not the raw insert value.
            val code = ContextManager.getTrackApi(manager.appId).recordHolder.store.addCount(dataType, uploadType, insertValue, manager.appId)
            insertCallback.invoke(code, isRealTime, isInsertSuccess, 200)
        } else {
            // No return follows, so an event whose encryption failed is still considered for DCC
            // forwarding from its plaintext JSON.
            insertCallback.invoke(0, isRealTime, false, -101)
        }
        // 事件的配置
        val bitMapConfig =
            if (ContextManager.getTrackApi(manager.appId).remoteConfigManager.eventRuleLoaded) {
                // Once event rules are loaded, the cloud rule for group_id supplies the bitmap,
                // and a missing rule gives a default BitMapConfig.
                val remoteConfigManager = ContextManager.getTrackApi(manager.appId).remoteConfigManager
                val eventRule = ContextManager.getTrackApi(remoteConfigManager.appId).remoteConfigManager.cloudConfig
                        .eventRules[bean.event_group + "_" + bean.event_id]
                if (eventRule != null) {
                    // Bits 0 to 3 become the four constructor flags in order. A bitmap of 5
                    // (binary 0101) sets the first and third flags and clears the second and
                    // fourth.
                    BitMapConfig(
                            (eventRule.bitMapConfig and 1L) != 0L,
                            ((eventRule.bitMapConfig shr 1) and 1L) != 0L,
                            ((eventRule.bitMapConfig shr 2) and 1L) != 0L,
                            ((eventRule.bitMapConfig shr 3) and 1L) != 0L
                    )
                } else {
                    BitMapConfig()
                }
            } else {
                val remoteConfigManager = ContextManager.getTrackApi(manager.appId).remoteConfigManager
                // Before rules load, the bitmap is read from a preference keyed "<group>_<id>_dcc"
                // and decoded with the same bit layout.
                val spBitMapConfig = SharePreferenceHelper.getPreferenceById(remoteConfigManager.appId)
                        .getLong(bean.event_group + "_" + bean.event_id + "_dcc")
                LogHelper.logger.v("TrackToDccHelper", "sp bitMapConfig $spBitMapConfig", null)
                BitMapConfig(
                        (spBitMapConfig and 1L) != 0L,
                        ((spBitMapConfig shr 1) and 1L) != 0L,
                        ((spBitMapConfig shr 2) and 1L) != 0L,
                        ((spBitMapConfig shr 3) and 1L) != 0L
                )
            }
        val context = GlobalConfigHelper.context
        // The null check is repeated inside the class lock so that a task which waited on the lock
        // does not replace an instance another task has just created.
        if (DccTrackManager.instance == null) {
            synchronized(DccTrackManager::class.java) {
                if (DccTrackManager.instance == null) {
                    DccTrackManager.instance = DccTrackManager(context)
                }
            }
        }
        val dccTrackManager = DccTrackManager.instance
        if (dccTrackManager != null) {
            val appIdStr = manager.appId.toString()
            LogHelper.logger.trace("TrackToDccHelper", String.format("appId=%s,eventGroup=%s,eventId=%s,bitMapConfig=%s", appIdStr, bean.event_group, bean.event_id, bitMapConfig), null)
            val sendToDcc = bitMapConfig.sendToDcc
            val newSendToDcc = bitMapConfig.newSendToDcc
            // Nothing is forwarded unless sendToDcc or newSendToDcc is set.
            if (!sendToDcc && !newSendToDcc) {
                LogHelper.logger.trace("TrackToDccHelper", String.format("appId=%s,eventGroup=%s,eventId=%s,sendToDcc=false && newSendToDcc=false,return", appIdStr, bean.event_group, bean.event_id), null)
            } else {
                val head = dataJson.optJSONObject("head")
                val body = dataJson.optJSONObject("body")
                // An event missing either head or body is not forwarded, and nothing is logged.
                if (head != null && body != null) {
                    // Rate limiting is kept per appId, group and id, so appId 12 with group "a"
                    // and id "b" counts under "12_a_b".
                    val requestKey = appIdStr + "_" + bean.event_group + "_" + bean.event_id
                    val firewall = dccTrackManager.requestFirewall
                    val requestTimes = firewall.requestTimes
                    var queue: Queue<Long>? = requestTimes[requestKey]
                    if (queue == null) {
                        queue = ConcurrentLinkedQueue()
                        requestTimes[requestKey] = queue
                    }
                    // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or
                    // shrink the window.
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    // The current request is queued before the check, so rejected requests also
                    // occupy the window and keep a burst blocked until older entries age out.
                    queue.add(elapsedRealtime)
                    var oldest = queue.peek()
                    // drop request times that fell out of the period
                    while (oldest != null && oldest < elapsedRealtime - firewall.periodMs) {
                        queue.poll()
                        oldest = queue.peek()
                    }
                    // Example: with maxRequests 10, the tenth request within periodMs passes and
                    // the eleventh is dropped.
                    val requestCount = queue.size.toLong()
                    val isAllowed = requestCount <= firewall.maxRequests
                    // Warnings are throttled: with maxRequests 10, only counts 21, 41, 61 and so
                    // on are logged, since only they leave a remainder of 1.
                    if (!isAllowed && requestCount % 20 == 1L) {
                        LogHelper.logger.w("RequestFirewall", "Allow ${firewall.maxRequests}/${firewall.periodMs}ms, but $requestKey request $requestCount in the recent period.", null)
                    }
                    if (!isAllowed) {
                        return
                    }
                    // For newSendToDcc the body can veto forwarding. An $event_info whose
                    // _send_to_dcc is false or absent stops here, while a body without $event_info
                    // goes on.
                    if (newSendToDcc) {
                        val eventInfo = body.optJSONObject("\$event_info")
                        if (eventInfo != null && !eventInfo.optBoolean("_send_to_dcc")) {
                            LogHelper.logger.trace("TrackToDccHelper", String.format("appId=%s,eventGroup=%s,eventId=%s,_send_to_dcc is false,return", appIdStr, bean.event_group, bean.event_id), null)
                            return
                        }
                    }
                    // Either of the two AI flags marks the payload for AI.
                    val sendToAI = bitMapConfig.sendToAI || bitMapConfig.newSendToAI
                    val values = ContentValues()
                    // These are the unencrypted originals, including the head fields that were
                    // stripped only from the log copy.
                    values.put("head", head.toString())
                    values.put("body", body.toString())
                    values.put("sendToAI", sendToAI)
                    GlobalConfigHelper.executor.execute(DccSendTask(dccTrackManager, values, appIdStr, bean.event_group, bean.event_id))
                    return
                }
            }
        }
    }
}
