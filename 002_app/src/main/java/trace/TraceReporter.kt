/*
 * Reports service-list tracing to UTrace: it logs not-valid services as an error, and wraps a
 * caller's block in a child trace span for a new service list. traceServiceList starts the span
 * from the parent context, tags it, attaches it to the services, runs the block and ends the span,
 * in that order.
 */
package trace

import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import common.AppInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object TraceReporter {

    @JvmStatic
    fun reportNotValidServices(
        notValidJSONObject: JSONObject,
        context: UTraceContext?,
        tag: String
    ) {
        // No-op when the context is null or the JSON object is empty; exceptions from reporting
        // are swallowed.
        runCatching {
            context?.let {
                if (notValidJSONObject.length() > 0) {
                    val notValidListStr = notValidJSONObject.toString()
                    UTrace.error(context, 9220082, notValidListStr)
                    AppInfo.w(tag, "checkFilterResultListIsNeedAddNotValidListToUTrace,error code :9220082,codeCtx  = $context , notValidListStr = $notValidListStr")
                }
            }
        }
    }

    @JvmStatic
    fun collectServiceIds(list: List<ServiceInfo>): List<String> {
        return list.map { it.serviceId }
    }


    @JvmStatic
    fun traceServiceList(
        tag: String,
        newList: List<ServiceInfo>,
        context: UTraceContext?,
        innerObserver: ConcurrentHashMap<Int, *>,
        block: (UTraceContext?) -> Unit
    ) {
        // Stays null without a parent context, so no error is reported, services get null in
        // extras, and the block receives null.
        var secondTermTraceContext: UTraceContext? = null
        context?.let { traceContext: UTraceContext ->
            AppInfo.i(tag, "mObserver parentCtx = $traceContext")
            // 1.开始二级事件trace
            secondTermTraceContext = UTrace.start(traceContext, null, "922008")
            val serviceIds = newList.map { it.serviceId }
            UTrace.addTraceTags(
                secondTermTraceContext, mapOf(
                    "seedling_sdk_ver" to AppInfo.getSeedlingSdkVersion(),
                    "panta_client_ver" to AppInfo.getPantaClientVersion()
                )
            )
            UTrace.addSpanTags(secondTermTraceContext, mapOf(
                "app_ver" to AppInfo.getAppVersion(),
                "service_ids" to JSONArray(serviceIds).toString()
            ))
        }
        // An empty list is logged and, when a span exists, marked as error 9220081 before the
        // block runs.
        if (newList.isEmpty()) {
            AppInfo.i(tag, "service list is null, upload error")
            secondTermTraceContext?.let { context ->
                UTrace.error(context, 9220081, "service list is null")
            }
        }
        newList.forEach {
            // Services whose extras is null get nothing.
            it.extras?.put("SecondTermTraceContext", secondTermTraceContext)
        }

        // A failing block is swallowed so the span below is still ended.
        runCatching {
            block(secondTermTraceContext)
        }

        if (newList.isEmpty()) {
            AppInfo.e(tag, "list from static sdk is empty!")
        }
        // 3.结束二级事件
        secondTermTraceContext?.let { innerSecondTermTraceContext: UTraceContext ->
            UTrace.end(
                innerSecondTermTraceContext
            )
        }
    }

}
