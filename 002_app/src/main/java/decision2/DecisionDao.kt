/*
 * Reads decision service rows from a content provider and keeps a content observer on them.
 * queryServices filters rows by entrance bit flags, using the text from buildSelection and the
 * values from buildSelectionArgs. It parses each row into a ServiceInfo and reports a trace node
 * for rows that carry a trace context, while queryAll reads the full data set with no filter.
 * Observer registration and removal run as coroutines on one dedicated thread, and
 * cancelRegistration stops the stored job and that thread's context.
 */
package decision2

import android.content.ContentProviderClient
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import com.oplus.channel.server.IUserContext
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.utils.ServiceInfoParser2
import com.garsatia.server.content.utils.TraceNodeKey
import com.garsatia.server.content.utils.TraceReporter
import com.garsatia.server.content.utils.TraceUtils
import com.garsatia.server.content.utils.UriUserUtils
import com.garsatia.server.content.utils.cancelContext
import com.garsatia.server.content.utils.cancelJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import app.card.Logger2

class DecisionDao {

    companion object {
        private val SERVICE_DECISION_URI =
            Uri.parse("content://com.oplus.garsatia.ums.decision/services")
        private val DECISION_ALL_URI =
            Uri.parse("content://com.oplus.garsatia.ums.decision/decision_all_data")
        private const val TAG = "DecisionDao"
        /**
         * Held in the companion, so every DecisionDao instance shares it; registerContentObserver
         * and unregisterContentObserver both overwrite it, so it holds only the most recently
         * launched job.
         */
        private var registrationJob: Job? = null
    }

    /**
     * A single-thread dispatcher, so register and unregister coroutines run one at a time, in the
     * order they were launched.
     */
    private val entranceRegisterFlow = newSingleThreadContext("#entrance_register")

    /**
     * Adds the current user id to the services URI and then the engine version through the trace
     * helper; queryServices queries with this URI, while it acquires the client with a URI built
     * by withTrace instead.
     */
    private fun buildServiceUri(context: UTraceContext?): Uri {
        val contentConfig = ContentSdk
        Logger2.debug(TAG, "engineVersion : ${contentConfig.engineVersion}")
        val uri = UriUserUtils.appendCurrentUserId(SERVICE_DECISION_URI)
        return TraceUtils.withTraceVersion(context, uri, contentConfig.engineVersion)
    }

    /**
     * Called when no cursor comes back, which also covers a null client, because the query is then
     * skipped through the safe call.
     */
    private fun reportQueryError(context: UTraceContext?) {
        TraceUtils.reportMessage(
            context, TraceUtils.TraceCategory.IPC, "query, client or cursor is null",
            9310002
        )
    }

    /**
     * 构造入口信息的查询条件
     */
    fun buildSelection(entrances: Set<Int>?): String? {
        var selection = ""
        // A null set and an empty set both give null, so no where clause is passed to the
        // provider.
        if (entrances.isNullOrEmpty()) {
            Logger2.verbose(TAG, "entrances is empty,selection return null")
            return null
        }
        // Each entrance adds one bit test whose placeholder is bound by the matching element of
        // buildSelectionArgs, so both methods must walk the same set in the same order; for {1, 4}
        // the text is "support_entry & ? = 1 or support_entry & ? = 4 or support_entry = 0" with
        // args ["1", "4"].
        entrances.forEach {
            selection += "support_entry & ? = $it or "
        }
        // Rows whose support_entry is 0 match any entrance, and this final term also closes the
        // trailing "or" left by the loop.
        selection += "support_entry = 0"
        return selection
    }

    /**
     * 构造入口信息的查询参数
     */
    fun buildSelectionArgs(entrances: Set<Int>?): Array<String>? {
        if (entrances.isNullOrEmpty()) {
            Logger2.verbose(TAG, "entrances is empty,selectionArgs return null")
            return null
        }
        // Gives one argument per entrance, in the set's iteration order, to fill the placeholders
        // from buildSelection.
        return entrances.map { it.toString() }.toTypedArray()
    }

    /**
     * 获取对应入口的服务
     */
    fun queryServices(entrances: Set<Int>?, context: UTraceContext? = null): List<ServiceInfo> {
        try {
            val contentConfig = ContentSdk
            val userContext = contentConfig.userContext
            // With a user context, the client is acquired for the user-scoped URI; otherwise the
            // app context's resolver is used with the unscoped URI.
            var contentProviderClient: ContentProviderClient?
            if (userContext != null) {
                Logger2.info(TAG, "get IUserContext,call DecisionDao query() ,userId ${userContext.getUserId()}")
                val mServiceUri = UriUserUtils.appendCurrentUserId(SERVICE_DECISION_URI)
                contentProviderClient = userContext.acquireUnstableContentProviderClient(
                    TraceUtils.withTrace(context, mServiceUri)
                )
            } else {
                Logger2.info(TAG, "get Context,call DecisionDao query()")
                contentProviderClient =
                    contentConfig.context.contentResolver.acquireUnstableContentProviderClient(
                        TraceUtils.withTrace(context, SERVICE_DECISION_URI)
                    )
            }
            // use accepts a null client and closes a non-null one on every exit, including the
            // returns inside; a null client leaves cursor null through the safe call.
            contentProviderClient.use { client ->
                val cursor = client?.query(
                    buildServiceUri(context),
                    null,
                    buildSelection(entrances),
                    buildSelectionArgs(entrances),
                    null
                )

                // A missing cursor is logged and reported, and the caller gets an empty list
                // rather than null.
                if (cursor == null) {
                    Logger2.warn(TAG, "query, client or cursor is null")
                    reportQueryError(context)
                    return ArrayList()
                }
                cursor.use {
                    Logger2.info(TAG, "query , cursor count: ${it.count}")
                    return ArrayList<ServiceInfo>().also { list ->
                        while (it.moveToNext()) {
                            // A row that fails to parse is logged and skipped, and the rest of the
                            // cursor is still read.
                            try {
                                Logger2.debug(TAG, "fromCursor start")
                                val serviceInfo = ServiceInfoParser2.fromCursor(it)
                                Logger2.debug(TAG, "fromCursor end")
                                Logger2.debug(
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
                                            "updateTime=${serviceInfo.updateTime}" +
                                            "]"
                                )
                                Logger2.debug(TAG,
                                    "[intent_trace] staticEntrance_get_intent_trace_context_from_sms" +
                                            " is:${serviceInfo.utraceContext}"
                                )
                                list.add(serviceInfo)
                                // Only rows with a trace context report and end the trace node;
                                // the service has already been added to the list either way.
                                serviceInfo.utraceContext?.let { traceContext ->
                                    TraceReporter.reportNode(
                                        "tranceNode_A_4000",
                                        TraceNodeKey.KEY_TRACE_NODE_INFO_4_000.value,
                                        traceContext
                                    )
                                    TraceReporter.endNode("tranceNode_A_4000")
                                }
                                Logger2.debug(
                                    TAG,
                                    "[intent_trace] staticEntrance_send_intent_trace_context_to_SeedlingSDK " +
                                            "is:${serviceInfo.utraceContext}"
                                )
                            } catch (e: Exception) {
                                Logger2.error(TAG, "get item from cursor error, abandon this item", e)
                            }
                        }
                        Logger2.debug(TAG, "query finished, list size： ${list.size} ${list.map { info -> info.serviceId }}")
                        return list
                    }
                }
            }
        } catch (e: Exception) {
            // Any other exception, for example from acquiring the client or running the query, is
            // reported to the trace and turns into an empty list.
            Logger2.warn(TAG, "query error, ${e.message}")
            TraceUtils.reportException(
                context, TraceUtils.TraceCategory.CAUGHT, e,
                9310001
            )
            return ArrayList()
        }
    }

    /**
     * 获取全量决策数据回来
     */
    fun queryAll(): MutableList<ServiceInfo> {
        // Created before the try, so rows parsed before a later failure are still returned.
        val list = mutableListOf<ServiceInfo>()
        try {
            // Unlike queryServices, this always uses the app context's resolver and adds no user
            // id or trace data to the URI.
            val resolver = ContentSdk.context.contentResolver
            val contentProviderClient = resolver.acquireUnstableContentProviderClient(DECISION_ALL_URI)
            var cursor: Cursor? = null
            contentProviderClient?.use {
                Logger2.info(TAG,"getAllDecisionData query.")
                cursor = it.query(DECISION_ALL_URI, null, null, null, null)
            }
            // 遍历游标并提取数据
            cursor?.use {
                while (it.moveToNext()) {
                    // Throwable is caught per row, so even errors that are not Exceptions drop
                    // only that row.
                    try {
                        val serviceInfo = ServiceInfoParser2.fromCursor(it)
                        Logger2.debug(TAG, "[queryAll] serviceInfo:$serviceInfo")
                        list.add(serviceInfo)
                    } catch (throwable: Throwable) {
                        Logger2.error(TAG, "queryAll: get item from cursor error, abandon this item", throwable)
                    }
                }
            }

            // A null cursor, whether from a missing client or a null query result, is only logged,
            // and an empty list is returned.
            if (cursor == null) {
                Logger2.warn(TAG, "queryAll: the cursor is null")
            }
            Logger2.debug(TAG, "queryAll finished, list size： ${list.size}")
            Logger2.info(TAG, "queryAll from ums, serviceInfo: ${list.map { info -> info.serviceId }}")
        } catch (throwable: Throwable) {
            // Failures are only logged here; nothing is rethrown to the caller.
            Logger2.warn(TAG, "queryAll error: $throwable")
        }
        return list
    }

    fun registerContentObserver(mSeedlingContentObserver: ContentObserver) {
        // The caller returns before registration happens; the launched job replaces the stored
        // one.
        registrationJob = CoroutineScope(entranceRegisterFlow).launch {
            try {
                val contentConfig = ContentSdk
                val userContext: IUserContext? = contentConfig.userContext
                // The user-context path also watches descendant URIs, while the resolver path
                // watches only the exact services URI.
                if (userContext != null) {
                    Logger2.verbose(TAG, "get IUserContext,call DecisionDao register()")
                    val serviceUri = SERVICE_DECISION_URI
                    userContext.registerContentObserver(
                        serviceUri, true,
                        mSeedlingContentObserver
                    )
                } else {
                    contentConfig.context.contentResolver.registerContentObserver(
                        SERVICE_DECISION_URI, false,
                        mSeedlingContentObserver
                    )
                    Logger2.verbose(TAG, "get Context,call DecisionDao register()")
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the caller never learns that registration
                // failed.
                Logger2.warn(TAG, "registerContentObserver error," + e.message)
            }

        }
    }


    /**
     * Cancels the stored job first and then the dispatcher context, both through the cancelJob and
     * cancelContext helpers.
     */
    fun cancelRegistration() {
        registrationJob.cancelJob()
        entranceRegisterFlow.cancelContext()
    }

    /**
     * Launched on the same registration thread, so it runs after any registration launched before
     * it; it also replaces the stored job.
     */
    fun unregisterContentObserver(mSeedlingContentObserver: ContentObserver) {
        registrationJob = CoroutineScope(entranceRegisterFlow).launch {
            try {
                val contentConfig = ContentSdk
                val userContext: IUserContext? = contentConfig.userContext
                // Chooses the user context or the resolver from userContext at the time this runs,
                // the same way registration does.
                if (userContext != null) {
                    Logger2.verbose(TAG, "get IUserContext,call DecisionDao unRegister()")
                    userContext.unregisterContentObserver(mSeedlingContentObserver)
                } else {
                    contentConfig.context.contentResolver.unregisterContentObserver(
                        mSeedlingContentObserver
                    )
                    Logger2.verbose(TAG, "get Context,call DecisionDao unRegister()")
                }
            } catch (e: Exception) {
                Logger2.error(TAG, "unregisterContentObserver error", e)
            }
        }
    }
}
