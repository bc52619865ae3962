/*
 * Reads scene-decision service records from a content provider and manages one content observer on
 * that provider's URI. Register and unregister requests are launched on a one-thread dispatcher,
 * so the closures that do the work run one at a time in launch order, and they share the
 * `registered` flag. `queryAll` gets a provider client through `getClient2`, preferring the user
 * context and otherwise using the default context's resolver. It queries the query-all URI, which
 * carries trace data and the engine version, and parses each cursor row into a `ServiceInfo`. A
 * missing client or any thrown error gives an empty list plus an error report, and a row that
 * fails to parse is skipped.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import android.content.ContentProviderClient
import android.net.Uri
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.ServiceInfoParser
import com.garsatia.server.content.utils.TraceLogger
import com.garsatia.server.content.utils.UTraceUtils
import com.garsatia.server.content.utils.UriUtils
import app.card.Logger2
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

class SceneDecisionDao {
    /**
     * A pool of exactly one thread, so register and unregister closures launched through it run
     * serially in the order they were launched.
     */
    @JvmField
    val registerScope: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(1, "#entrance_scene_register")

    /**
     * Set true by a successful register and false by a successful unregister or a failed register.
     * While it is true, later register calls do nothing, whichever observer they pass.
     */
    @JvmField
    @Volatile
    var registered = AtomicBoolean(false)

    /**
     * 注册
     */
    fun registerContentObserver(observer: ContentObserver) {
        // Returns at once, so registration happens later on the register thread and may not have
        // happened when this method returns.
        CoroutineScope(registerScope).launch(block = SceneDecisionDaoRegisterContentObserverClosure(observer, this))
    }

    /**
     * 反注册
     */
    fun unregisterContentObserver(observer: ContentObserver) {
        // Unlike register, the unregister closure does not check `registered` before acting.
        CoroutineScope(registerScope).launch(block = SceneDecisionDaoUnregisterContentObserverClosure(observer, this))
    }

    companion object {
        internal const val TAG = "SceneDecisionDao"

        /**
         * The base authority URI, used both to acquire the provider client and to register
         * observers.
         */
        internal val SCENE_DECISION_URI by lazy { Uri.parse("content://com.oplus.garsatia.ums.scenedecision") }
        /**
         * A child path of the base URI, used only for queries.
         */
        internal val SCENE_DECISION_QUERY_ALL_URI by lazy { Uri.parse("content://com.oplus.garsatia.ums.scenedecision/scene_all_data") }


        /**
         * 获取query 全部的uri，附带版本号和trace 信息
         */
        fun getQueryAllUri(context: UTraceContext?): Uri {
            Logger2.debug(TAG, "engineVersion : ${StaticSdk.engineVersion}")
            // The user-mapped query-all URI is decorated with trace data and the engine version
            // before it is returned.
            return UTraceUtils.withTraceAndVersion(
                context,
                UriUtils.toUserUri(SCENE_DECISION_QUERY_ALL_URI),
                StaticSdk.engineVersion,
            )
        }


        fun queryAll(context: UTraceContext?): ArrayList<ServiceInfo> {
            val list = arrayListOf<ServiceInfo>()
            // `runCatching` is inline, so the `return` statements inside it leave `queryAll`
            // directly rather than only this block.
            runCatching {
                val client = getClient2(context)
                if (client == null) {
                    UTraceUtils.reportError(
                        context,
                        UTraceUtils.ErrorType.IPC,
                        "scene query getClient is null",
                        9310022,
                    )
                    // Leaves `queryAll` with a new empty list, which skips the `onFailure` block
                    // below and the trace log at the end.
                    return arrayListOf()
                }
                // `use` closes the client when the block ends, whether the query succeeds or
                // throws.
                client.use {
                    // A null cursor skips the loop and leaves the list empty. That still counts as
                    // success, so the empty list is traced and returned.
                    client.query(getQueryAllUri(context), null, null, null, null)?.use { cursor ->
                        Logger2.info(TAG, "scene decision query, cursor count: ${cursor.count}")
                        while (cursor.moveToNext()) {
                            // Failures are caught per row, so a bad row is logged and dropped and
                            // the loop goes on. For example, five rows with one unparsable row
                            // give four entries.
                            runCatching {
                                Logger2.debug(TAG, "fromCursor start")
                                val serviceInfo = ServiceInfoParser.fromCursor(cursor)
                                Logger2.debug(TAG, "fromCursor end")
                                Logger2.info(
                                    TAG,
                                    "scene decision dao query from ums, serviceInfo:" + "[serviceId=${serviceInfo.serviceId},serviceInstanceId=${serviceInfo.serviceInstanceId},"
                                            + "supportCardSizes=${serviceInfo.supportCardSizes},score=${serviceInfo.score},supportEntrance=${serviceInfo.supportEntrance},"
                                            + "timeStamp=${serviceInfo.timeStamp},subdomain=${serviceInfo.subdomain},useTemplate=${serviceInfo.useTemplate},"
                                            + "serviceType=${serviceInfo.serviceType},versionCode=${serviceInfo.versionCode},needToWait=${serviceInfo.needToWaitCardData},"
                                            + "cloudRemindSwitch=${serviceInfo.cloudRemindSwitch},isSceneFocus=${serviceInfo.isSceneFocus},brandCode=${serviceInfo.brandCode},"
                                            + "instanceId=${serviceInfo.instanceId},sceneId=${serviceInfo.sceneId},sceneUpdateTime=${serviceInfo.sceneUpdateTime},"
                                            + "updateTime=${serviceInfo.updateTime}]",
                                )
                                list.add(
                                    serviceInfo,
                                )
                            }.onFailure {
                                Logger2.error(
                                    TAG,
                                    "get item from cursor error, abandon this item, error：${it.message}",
                                )
                            }
                        }
                    }
                }
            }.onFailure {
                // Reached when acquiring the client, running the query or moving the cursor
                // throws. Any rows already parsed are discarded, because a new empty list is
                // returned.
                Logger2.error(TAG, "query error:${it.message}")
                UTraceUtils.reportError(
                    context,
                    UTraceUtils.ErrorType.PROCEDURE,
                    "scene query error",
                    9310021,
                )
                return arrayListOf()
            }
            // Runs only on the success path, including when the cursor is null.
            TraceLogger.traceValue(TAG, "queryAll", "result", list)
            return list
        }

        /**
         * 优先通过 IUserContext 获取 client，否则使用 Context
         */
        private fun getClient2(context: UTraceContext?): ContentProviderClient? {
            val contextProvider = StaticSdk.contextProvider
            val userContext = contextProvider.userState.userContext
            // Only the user-context branch maps the URI with `toUserUri`. Both branches add trace
            // data, and both return an unstable client that the caller closes.
            return if (userContext != null) {
                Logger2.info(
                    TAG,
                    "get IUserContext, call SceneDecisionDao getClient() ,userId " + userContext.getUserId(),
                )
                userContext.acquireUnstableContentProviderClient(
                    UTraceUtils.withTrace(context, UriUtils.toUserUri(SCENE_DECISION_URI)),
                )

            } else {
                Logger2.info(TAG, "get Context, call SceneDecisionDao getClient()")
                contextProvider.context.contentResolver.acquireUnstableContentProviderClient(
                    UTraceUtils.withTrace(context, SCENE_DECISION_URI),
                )
            }
        }

    }
}
