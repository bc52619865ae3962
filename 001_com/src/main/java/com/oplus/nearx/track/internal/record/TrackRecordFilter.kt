/*
 * Decides whether a tracked event is kept, returning the same bean (possibly mutated) or null to
 * drop it. When the app's cloud config holds any event rules, the event must match one by group
 * and ID. Its track type may also need to be enabled, and the matched rule is copied onto the bean
 * by applyEventRule. The event then faces sampling: a device-derived value must fall into one of
 * the bean's sampling intervals. Because applyEventRule overwrites event_sample_intervals,
 * sampling uses the rule's intervals when a rule matched, and the bean's own value otherwise.
 */
@file:JvmName("TrackRecordFilter")

package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.scan.dialog.SampleSwitch
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.SampleUtil
import com.oplus.nearx.track.internal.utils.TrackTypeHelper

/**
 *  * @Description : TrackEvent数据过滤器
 *  */
fun filterTrackBean(appId: Long, data: TrackBean): TrackBean? {
    var filterResult: TrackBean? = data
    var businessTraceWhite = ContextManager.getTrackApi(appId).remoteConfigManager.cloudConfig.eventRules
    if (!businessTraceWhite.isEmpty()) {
        // Rules are keyed as "<event_group>_<event_id>", e.g. group "app" and ID "open" give
        // "app_open".
        val eventRuleEntity =
            businessTraceWhite[data.event_group + "_" + data.event_id]
        if (eventRuleEntity == null) {
            val msg =
                "appId=[$appId], result=[success:false, msg:\"event is not on the " + "whitelist\"], data=[$data]"
            LogHelper.logger.i("TrackRecord", msg)
            filterResult = null
        } else if (eventRuleEntity.trackType == 4 || eventRuleEntity.trackType == 2) {
            TrackTypeHelper.checkTrackType()
            val checkTrackType = TrackTypeHelper.parasTrackTypeList(TrackTypeHelper.getTrackTypeBinary())
            //记录是否需要上传
            if (checkTrackType.size == 0) {
                LogHelper.logger.v(
                    "DataFilterList",
                    "appId=[$appId] EventFilter: filterEventInternal() trackTypeList is empty,can not upload"
                )
                filterResult = null
            } else if (checkTrackType.contains(eventRuleEntity.trackType)) {
                applyEventRule(data, eventRuleEntity)
            } else {
                val msg =
                    "appId=[$appId], result=[success:false, msg:\"event is disabled by" + " setTrackTypeEnable\"], data=[$data]"
                LogHelper.logger.i("TrackRecord", msg)
                filterResult = null
            }
        } else {
            applyEventRule(data, eventRuleEntity)
        }
    }

    if (filterResult != null) {
        // A blank interval string skips sampling entirely and keeps the event.
        if (!data.event_sample_intervals.isBlank()) {
            if (
                data.event_sample_intervals.equals(
                    "[0-100000]"
                )
            ) {
                // "[0-100000]" is treated as full coverage, so no device value is computed.
                return filterResult
            }
            val phoneMsgUtil = PhoneMsgUtil.getDeviceId()
            val messageToken = SampleUtil.getSampleValue(phoneMsgUtil)
            val sampleIntervals = data.event_sample_intervals
            try {
                if (SampleSwitch.enabled) {
                    LogHelper.logger.v("TrackExt", "sample is true")
                } else {
                    LogHelper.logger.v("TrackExt", "sample is false")
                    // With sampling switched off the event is kept regardless of its intervals.
                    return filterResult
                }
                val sampleIntervalsList =
                    sampleIntervals.split(",")
                // More than ten intervals matches nothing, so execution falls through to the
                // rejection below.
                if (sampleIntervalsList.size > 10) {
                    LogHelper.logger.d("TrackExt", "sample interval more than 10")
                } else {
                    for (bo in sampleIntervalsList) {
                        // Each entry must look like "[low-high]"; the brackets are cut and the
                        // bounds split on "-". Malformed entries throw and end in rejection.
                        val interval = bo.substring(1, bo.length - 1)
                        val split = interval.split("-")
                        var leftIndex = Integer.parseInt(split[0])
                        var rightIndex = Integer.parseInt(split[1])
                        // Reversed bounds are swapped, so "[900-700]" becomes 700..900. A value of
                        // 750 matches it inclusively.
                        if (leftIndex > rightIndex) {
                            val temp = leftIndex
                            leftIndex = rightIndex
                            rightIndex = temp
                        }
                        if (messageToken in leftIndex..rightIndex) {
                            return filterResult
                        }
                    }
                }

            } catch (e: Exception) {
                LogHelper.logger.d(
                    "TrackExt",
                    "sampleIntervals exception:$e"
                )
            }
            // Reached only when no interval matched, the list was too long, or parsing failed.
            val msg =
                "appId=[$appId], result=[success:false, msg:\"event is not on the sample " + "intervals\"], data=[$data]"
            LogHelper.logger.i("TrackRecord", msg)
            return null
        }
    }
    return filterResult
}


/**
 * Copies a matched rule's settings onto the bean in place and marks it cached.
 */
fun applyEventRule(bean: TrackBean, eventRule: EventRuleEntity) {
    bean.head_switch = eventRule.headSwitch
    bean.track_type = eventRule.trackType
    bean.upload_type = eventRule.uploadType
    bean.data_type = eventRule.dataType


    bean.event_cache_status = 1
    bean.event_sample_intervals = eventRule.samplingIntervals
    // The network type is set only for non-realtime uploads. Exactly "WIFI" selects Wi-Fi-only,
    // and any other value allows all networks. Realtime events keep their existing network type.
    if (eventRule.uploadType != UploadType.REALTIME.uploadType) {
        bean.event_net_type = if (eventRule.acceptNetType == "WIFI") EventNetType.NET_TYPE_WIFI
        else EventNetType.NET_TYPE_ALL_NET
    }
}
