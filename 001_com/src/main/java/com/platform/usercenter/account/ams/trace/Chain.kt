/*
 * Collects an ordered list of span records for one trace and turns the whole chain into JSON. Each
 * call to add copies the business map it is given, assigns the next span id under logParentId and
 * appends the record. The list order therefore matches the order of the add calls. toString passes
 * this whole object to AcJsonUtils.
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import androidx.annotation.Keep

import com.platform.usercenter.common.util.AcAppHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcJsonUtils

@Keep
class Chain(val traceId: String, val businessId: String, @Transient val logParentId: String = "0") {
    private companion object {
        @Deprecated("")
        private const val TERMINAL_SDK = "ACCOUNT_SDK"
        @Deprecated("")
        private const val RESULT_SUCCESS = "SUCCESS"
        @Deprecated("")
        private const val RESULT_FAIL = "FAIL"
    }
    /**
     * Taken once when the chain is created, not for each record.
     */
    val timestamp = System.currentTimeMillis()
    @Transient
    var curLogId = 0
    @Transient
    var curLogSpanId = ""
    val list = ArrayList<Map<String, Any?>>()
    private val terminal = TERMINAL_SDK
    fun add(
        context: Context,
        bizMap: Map<String,Any?>,
        startMillis:Long,
        endMillis:Long,
        methodId:String,
        eventId: String?,
        requestBody: String?,
        responseBody: String?,
        result:Boolean? = null
    ) {
        // The map is copied, so the caller's bizMap is never changed.
        val map = bizMap.toMutableMap()
        // Span ids count from 1. With logParentId "0", records get "1", "2" and so on. With
        // logParentId "3", the first record gets "3.1".
        curLogId++
        curLogSpanId = if(logParentId == "0") {
            "$curLogId"
        } else {
            "$logParentId.$curLogId"
        }
        map["logSpanId"] = curLogSpanId
        map["logParentId"] = logParentId
        map["startMillis"] = "$startMillis"
        map["endMillis"] = "$endMillis"
        map["methodId"] = methodId
        eventId?.let {
            map["eventId"] = it
        }
        requestBody?.let { map["requestBody"] = it }
        responseBody?.let { map["responseBody"] = it }
        // App and SDK versions are stamped on every record, not once per chain.
        map["appVersion"] = AcEnvUtil.getPkgVersion(context)
        map["sdkVersion"] = AcAppHelper.getSdkVersionName()
        // A null result leaves _result out, which tells it apart from an explicit success or
        // failure.
        result?.let {
            map["_result"] = if(it) RESULT_SUCCESS else RESULT_FAIL
        }
        this.list.add(map)
    }

    override fun toString(): String {
        return AcJsonUtils.toJson(this)
    }


}
