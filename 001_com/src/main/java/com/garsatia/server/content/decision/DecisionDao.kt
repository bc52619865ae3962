/*
 * Queries a content provider for service rows that support the given entrances and turns each row
 * into a `ServiceInfo`. `queryServices` takes its selection and arguments from the two companion
 * helpers, acquires an unstable provider client, and parses the cursor row by row. It acquires the
 * client through the user context when one exists, and through the app context otherwise. `use`
 * closes both the client and the cursor. A missing client or cursor, or any thrown exception, is
 * reported to tracing under its own error code and yields an empty list.
 */
package com.garsatia.server.content.decision

import android.net.Uri
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.ServiceInfoParser
import com.garsatia.server.content.utils.TraceNodeRecorder
import com.garsatia.server.content.utils.UTraceCode
import com.garsatia.server.content.utils.UTraceUtils
import com.garsatia.server.content.utils.UriUtils
import kotlinx.coroutines.newFixedThreadPoolContext
import app.card.Logger2

/**
 * 决策表格查询类
 */
class DecisionDao {
    /**
     * This dispatcher is backed by one thread, so coroutines dispatched on it run one at a time.
     */
    internal val entranceRegisterLock = newFixedThreadPoolContext(1, "#entrance_register")

    companion object {

        private const val TAG = "DecisionDao"

        private const val ENTRANCE_COLUMN = "support_entry"

        private val SERVICES_URI = Uri.parse("content://com.oplus.garsatia.ums.decision/services")

        internal val SERVICE_DECISION_URI: Uri = Uri.parse("content://com.oplus.garsatia.ums.decision")

        private val DECISION_ALL_DATA_URI = Uri.parse("content://com.oplus.garsatia.ums.decision/decision_all_data")

        // One masked term is built per entrance, plus a term for rows whose `support_entry` is 0.
        // For {1, 4} the selection is `support_entry & ? = 1 or support_entry & ? = 4 or
        // support_entry = 0`, and `buildSelectionArgs` supplies 1 and 4 in the same order. A null
        // or empty set returns null, so no selection is passed.
        fun buildEntranceSelection(entrances: Set<Int>?): String? {
            if (entrances.isNullOrEmpty()) {
                Logger2.warn(TAG, "entrances is empty,selection return null")
                return null
            }

            var selection = ""
            entrances.forEach {
                // Each placeholder is bound to the same value written after it. The term therefore
                // holds when masking `support_entry` with that entrance gives the entrance back.
                selection += "$ENTRANCE_COLUMN & ? = $it or "
            }
            selection += "$ENTRANCE_COLUMN = 0"
            return selection
        }

        fun buildSelectionArgs(entrances: Set<Int>?): Array<String>? {
            if (entrances.isNullOrEmpty()) {
                Logger2.warn(TAG, "entrances is empty,selectionArgs return null")
                return null
            }
            // The placeholders line up only if both helpers iterate the same unchanged set in the
            // same order.
            return entrances.map { it.toString() }.toTypedArray()
        }

        /**
         * 查询数据库，获取指定入口的服务信息
         */
        fun queryServices(entrances: Set<Int>?, uTraceContext: UTraceContext?): ArrayList<ServiceInfo> {
            try {
                // The lambda is invoked once below, and it only chooses where the client comes
                // from.
                val retry = retry@{
                    val userContext = StaticSdk.getUserContextManager().userContext
                    val client = if (userContext != null) {
                        Logger2.info(TAG, "get IUserContext,call DecisionDao query() ,userId ${userContext.getUserId()}")
                        // Only this branch passes the URI through `UriUtils.convert` before
                        // attaching the trace context. The app-context branch attaches it to the
                        // raw URI.
                        userContext.acquireUnstableContentProviderClient(
                            UTraceUtils.appendTraceContext(uTraceContext, UriUtils.convert(SERVICES_URI))
                        )
                    } else {
                        Logger2.info(TAG, "get Context,call DecisionDao query()")
                        StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(
                            UTraceUtils.appendTraceContext(uTraceContext, SERVICES_URI)
                        )
                    }
                    return@retry client
                }
                // With an unstable client, a dead provider surfaces as an exception, which the
                // outer catch turns into an empty list.
                return retry().use { client ->
                    client?.run {
                        Logger2.verbose(TAG, "engineVersion : ${StaticSdk.engineVersion}")
                        // The query URI carries both the trace context and the current engine
                        // version.
                        val fixedEngineUri = UTraceUtils.appendTraceContextWithEngine(
                            uTraceContext, UriUtils.convert(SERVICES_URI), StaticSdk.engineVersion
                        )
                        query(fixedEngineUri, null, buildEntranceSelection(entrances), buildSelectionArgs(entrances), null)
                    }?.use {
                        Logger2.info(TAG, "query , cursor count: ${it.count}")
                        val list = arrayListOf<ServiceInfo>()
                        while (it.moveToNext()) {
                            // A row that fails to parse is logged and skipped, so one bad row does
                            // not drop the rest.
                            try {
                                Logger2.verbose(TAG, "fromCursor start")
                                val serviceInfo = ServiceInfoParser.fromCursor(it)
                                Logger2.verbose(TAG, "fromCursor end")

                                Logger2.verbose(
                                    TAG,
                                    "query entrance($entrances) serviceInfo:" +
                                            "[serviceId=${serviceInfo.serviceId}," +
                                            "supportCardSizes=${serviceInfo.supportCardSizes}," +
                                            "score=${serviceInfo.score}," +
                                            "supportEntrance=${serviceInfo.supportEntrance}," +
                                            "timeStamp=${serviceInfo.timeStamp}," +
                                            "subdomain=${serviceInfo.subdomain}," +
                                            "useTemplate=${serviceInfo.useTemplate}," +
                                            "serviceType=${serviceInfo.serviceType}," +
                                            "versionCode=${serviceInfo.versionCode}," +
                                            "needToWait=${serviceInfo.needToWaitCardData}," +
                                            "cloudRemindSwitch=${serviceInfo.cloudRemindSwitch}," +
                                            "instanceId=${serviceInfo.instanceId}," +
                                            "updateTime=${serviceInfo.updateTime}]"
                                )

                                Logger2.verbose(TAG, "[intent_trace] staticEntrance_get_intent_trace_context_from_sms is:${serviceInfo.utraceContext}")
                                list.add(serviceInfo)
                                // Each row that carries its own trace context records a node and
                                // flushes at once.
                                serviceInfo.utraceContext?.let { uTraceContext ->
                                    TraceNodeRecorder.record(
                                        uTraceContext, UTraceCode.KEY_TRACE_NODE_INFO_4_000.code, "tranceNode_A_4000"
                                    )
                                    TraceNodeRecorder.flush()
                                }
                                Logger2.verbose(TAG, "[intent_trace] staticEntrance_send_intent_trace_context_to_SeedlingSDK is:${serviceInfo.utraceContext}")
                            } catch (exception: Exception) {
                                Logger2.debug(TAG, "get item from cursor error, abandon this item", exception)
                            }
                        }
                        Logger2.verbose(TAG, "query finished, list size： ${list.size} ${list.map { it.serviceId }}")
                        // This label targets the cursor's `use`, so the list becomes its result
                        // and the elvis fallback is skipped.
                        return@use list
                    } ?: return@use run {
                        Logger2.error(TAG, "query, client or cursor is null")
                        UTraceUtils.reportError(
                            uTraceContext, UTraceUtils.ErrorType.IPC, "query, client or cursor is null",
                            9310002
                        )
                        arrayListOf<ServiceInfo>()
                    }
                }
            } catch (e: Exception) {
                Logger2.error(TAG, "query error, " + e.message)

                val errType = UTraceUtils.ErrorType.CAUGHT
                // Tracing details are sent only when tracing is enabled for this context. The
                // empty list is returned either way.
                if (UTraceUtils.isTraceEnabled(uTraceContext)) {
                    var errorInfo = "$errType:"
                    // Frame 1 is the caller of the throwing frame. With fewer than two frames,
                    // only the error-type prefix is sent.
                    if (e.stackTrace.size >= 2) {
                        val stackCtx = e.stackTrace[1]
                        val filename = stackCtx.fileName
                        val className = stackCtx.className
                        val methodName = stackCtx.methodName
                        val line = stackCtx.lineNumber
                        errorInfo += "$className.$methodName($filename/line:$line):${e.message}"
                    }
                    uTraceContext?.let {
                        UTrace.error(
                            it, 9310001,
                            errorInfo
                        )
                    }
                    Logger2.error(
                        "UTraceUtils",
                        "[error from catch]" +
                                "  errorCode:9310001 " +
                                "errorType:$errType, uTraceContext:$uTraceContext, errorInfo:$errorInfo"
                    )
                }
                return arrayListOf<ServiceInfo>()
            }
        }
    }
}
