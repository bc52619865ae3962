/*
 * Stores per-card display information in a local Room database and asks two external content
 * providers which cards are subscribed. Database calls run on the cache dispatcher.
 * deleteCardDisplay, getAllCardsByType and getAllCards go through executeWithDbRecovery, which on
 * failure deletes the database file, rebuilds database and dao together and retries once. The
 * provider queries run on the caller's thread, close their client in finally and return null on
 * any failure. Construction builds the database and registers an app state listener; on newer OS
 * versions it also subscribes to the card facade's event stream.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import activityresult.ErrorLogger
import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.room.Room
import com.heytap.addon.os.OplusBuild
import com.oplus.cardservice.repository.request.data.CardShowInfo
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.helper.AppStateChangeMonitor
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.garsatia.ums.cardservice.interfaces.service.interfaces.CardServiceMarker
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardRequestDao
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardServiceDisplayDatabase
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import java.io.File
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 卡片显示信息仓库
 * 本地数据库存储卡片增量更新的本地缓存
 * 根据各卡提供的除类型外的其他业务ID、宿主ID作为主键唯一区分各卡
 */
internal class CardServiceDisplayDataRepository : CardDisplayDataDao, CardServiceMarker, KoinComponent {

    /**
     * Resolved lazily through Koin. It is declared before database because that initializer calls
     * getContext during construction, and property initializers run in declaration order.
     */
    private val contextLazy: Lazy<Context> = inject()

    private fun getContext(): Context = contextLazy.value

    private val cardDomainLazy: Lazy<CardFacade> = inject()

    /**
     * A var because executeWithDbRecovery closes it and replaces it with a fresh instance after
     * deleting the file named by DB_NAME_CARD_DISPLAY.
     */
    private var database: CardServiceDisplayDatabase = Room.databaseBuilder(
        getContext(),
        CardServiceDisplayDatabase::class.java,
        DB_NAME_CARD_DISPLAY,
    ).build()

    /**
     * A plain field so the closure classes can reach it. It must be replaced whenever database is
     * rebuilt. Lambdas read it when they run, so a retry after recovery uses the new instance.
     */
    @JvmField
    internal var dao: CardRequestDao = database.getCardServiceDao()

    init {
        AppStateChangeMonitor.getInstance(getContext())
            .registerAppStateListener(CardServiceDisplayDataRepositoryListenToClearLauncherDataClosure(this))
        // The event subscription exists only from this OS version on. Stream errors are only
        // logged and are not rethrown into construction.
        if (OplusBuild.getOplusOSVERSION() >= 23) {
            cardDomainLazy.value.getEvents().subscribe(LambdaObserver<Any>(ConsumerFunctionAdapter(0, CardServiceRequestFunction(this, 0)), { throwable: Throwable? ->
                DebugLog.debug("CardServiceDisplayDataRepository") {
                    "observe events fail: ${throwable?.message}"
                }
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * Runs the removal closure on the cache dispatcher and suspends until it completes;
     * update-or-add below follows the same pattern.
     */
    override suspend fun removeCardDisplayInfo(list: ArrayList<CardDisplayInfo>) {
        withContext(
            CardDispatchers.getCacheDispatcher(),
            CardServiceDisplayDataRepositoryRemoveCardDisplayInfoClosure2(list, this),
        )
    }

    override suspend fun updateOrAddCardDisplayInfo(list: ArrayList<CardDisplayInfo>) {
        withContext(
            CardDispatchers.getCacheDispatcher(),
            CardServiceDisplayDataRepositoryUpdateOrAddCardDisplayInfoClosure2(list, this),
        )
    }

    /**
     * 查询Launcher的卡片展示信息
     */
    override fun queryCardDisplayInfos(cardType: Int): ArrayList<CardShowInfo>? {
        // Stays null when the provider is missing, the call throws or the reply reports failure,
        // so callers see null rather than an empty list for "no answer".
        var resultList: ArrayList<CardShowInfo>? = null
        var contentProviderClient: ContentProviderClient? = null
        try {
            val contentResolver = getContext().contentResolver
            // acquireUnstableContentProviderClient returns null when the launcher provider is
            // unavailable. The early return still runs finally, which has nothing to close.
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(launcherUri) ?: return resultList
            val bundle = Bundle().apply {
                putInt(BUNDLE_KEY_CARD_TYPE, cardType)
                // Example: cardType -10001 sends is_req_all_cards true; any other type sends false
                // alongside that type.
                putBoolean(BUNDLE_KEY_REQ_ALL_CARDS, cardType == CARD_TYPE_ALL)
            }
            DebugLog.info("CardServiceDisplayDataRepository", "querySubscriptionCardsFromLauncher start call provider")
            val result = contentProviderClient.call(BUNDLE_NAME_REQUEST_SUBSCRIBED_CARDS, null, bundle)
            resultList = parseSubscribedCards(result)
        } catch (e: Exception) {
            DebugLog.error(
                "CardServiceDisplayDataRepository",
                "querySubscriptionCardsFromLauncher fail: ${e.message}",
            )
        } finally {
            // Runs on every path, including the early return and caught exceptions, so the client
            // is always released once acquired.
            contentProviderClient?.close()
        }
        return resultList
    }

    /**
     * 删除一张示缓存的卡
     * type、businessId、hostId 通过这三个字段定位
     */
    override suspend fun deleteCardDisplay(type: String, businessId: String, hostId: String) {
        // dao is read inside the lambda at call time, so a retry after a rebuild uses the new dao.
        withContext(CardDispatchers.getCacheDispatcher()) {
            executeWithDbRecovery {
                dao.deleteCardDisplayInfo(type, businessId, hostId)
            }
        }
    }

    /**
     * 按类型查询当前缓存的卡
     */
    override suspend fun getAllCardsByType(type: Int): List<CardDisplayInfo> {
        return withContext(CardDispatchers.getCacheDispatcher()) {
            // A null from failed recovery becomes an empty list, so callers cannot tell a database
            // failure from an empty cache.
            executeWithDbRecovery {
                dao.getCardDisplayInfosByType(type)
            } ?: emptyList()
        }
    }

    /**
     * 查询Assist所有卡的展示信息
     */
    override fun queryCardDisplayList(cardType: Int): ArrayList<CardShowInfo>? {
        var resultList: ArrayList<CardShowInfo>? = null
        var contentProviderClient: ContentProviderClient? = null
        try {
            val contentResolver = getContext().contentResolver
            contentProviderClient =
                contentResolver.acquireUnstableContentProviderClient(subscriptionUri) ?: return resultList
            val arg = Bundle()
            arg.putInt("type", cardType)
            DebugLog.info("CardServiceDisplayDataRepository", "querySubscriptionCardsFromAssist start call provider")
            val result = contentProviderClient.call("querySubscriptionCards", null, arg)
            // The returned Bundle needs CardShowInfo's class loader to unparcel the list of
            // CardShowInfo objects.
            result?.classLoader = CardShowInfo::class.java.classLoader
            // A null reply or a missing "result" key leaves resultList null.
            resultList = result?.getParcelableArrayList("result")
        } catch (e: Exception) {
            DebugLog.error(
                "CardServiceDisplayDataRepository",
                "querySubscriptionCardsFromAssist fail: ${e.message}",
            )
        } finally {
            contentProviderClient?.close()
        }
        return resultList
    }

    /**
     * 查询当前缓存的所有卡
     */
    override suspend fun getAllCards(): List<CardDisplayInfo> {
        return withContext(CardDispatchers.getCacheDispatcher()) {
            executeWithDbRecovery {
                dao.getAllCardDisplayInfos()
            } ?: emptyList()
        }
    }

    /**
     * 执行 Dao 操作，若失败则删除数据库文件、重建数据库并重试一次。
     * 删除后重试仍失败，不再删除，直接返回 null。
     */
    internal fun <T> executeWithDbRecovery(operation: () -> T?): T? {
        // Trace: if operation succeeds, getOrNull returns its value. If it throws and the database
        // file exists, the database is closed, the file is deleted, database and dao are rebuilt,
        // and the retry's value is returned directly. If the rebuild or the retry throws, the
        // inner failure handler returns null. If the file does not exist, nothing is rebuilt and
        // getOrNull yields null for the original failure.
        return runCatching {
            DebugLog.debug(TAG) { "execute dao operation" }
            operation()
        }.onFailure {
            DebugLog.debug(TAG) { "dao operation fail, rebuild database" }
            runCatching { // 操作异常时删除数据库文件并重建
                val dbPath = getContext().getDatabasePath(DB_NAME_CARD_DISPLAY).path
                val dbFile = File(dbPath)
                // Recovery needs the file to be present; a failure without a file gets no retry.
                if (dbFile.exists()) {
                    database.close()
                    dbFile.delete()
                    database = Room.databaseBuilder(
                        getContext(),
                        CardServiceDisplayDatabase::class.java,
                        DB_NAME_CARD_DISPLAY,
                    ).build()
                    dao = database.getCardServiceDao()
                    // runCatching and onFailure are inline, so this returns from
                    // executeWithDbRecovery itself and skips the outer failure logging.
                    return operation()
                }
            }.onFailure { error ->
                DebugLog.debug(TAG) { "rebuild database fail: ${error.message}" }
                return null
            }
        }.onFailure { error ->
            DebugLog.debug(TAG) { "dao operation fail: ${error.message}" }
        }.getOrNull()
    }

    companion object {

        /**
         * When req_status is false, it logs req_status_description and yields null. When it is
         * true, each result Bundle's int type, cardId and hostId become strings in a CardShowInfo
         * with the constant 1. A null bundle or a missing results list also yields null.
         */
        private fun parseSubscribedCards(bundle: Bundle?): ArrayList<CardShowInfo>? {
            var resultList: ArrayList<CardShowInfo>? = null
            if (bundle != null) {
                if (bundle.getBoolean(BUNDLE_KEY_STATUS)) {
                    bundle.getParcelableArrayList<Bundle>(BUNDLE_KEY_RESULTS)?.let { list ->
                        resultList = ArrayList<CardShowInfo>(list.size).apply {
                            list.forEach { result ->
                                CardShowInfo(
                                    result.getInt("type").toString(),
                                    result.getInt("cardId").toString(),
                                    result.getInt("hostId").toString(),
                                    1,
                                ).also { add(it) }
                            }
                        }
                    }
                } else {
                    ErrorLogger.log(
                        "querySubscriptionCardsFromLauncher reason: ",
                        bundle.getString(BUNDLE_KEY_STATUS_DESC),
                        TAG,
                    )
                }
            }
            return resultList
        }

        private val launcherUri: Uri =
            Uri.parse(
                "content://com.android.launcher.OplusFavoritesProvider",
            )
        private val subscriptionUri: Uri =
            Uri.parse(
                "content://com.coloros.assistantscreen.card.subscription",
            )

        private const val TAG = "CardServiceDisplayDataRepository"
        private const val DB_NAME_CARD_DISPLAY = "card_service_display.db"
        private const val BUNDLE_KEY_CARD_TYPE = "card_type"
        private const val BUNDLE_KEY_REQ_ALL_CARDS = "is_req_all_cards"
        private const val BUNDLE_NAME_REQUEST_SUBSCRIBED_CARDS = "req_subscribed_cards"
        private const val BUNDLE_KEY_STATUS = "req_status"
        private const val BUNDLE_KEY_RESULTS = "req_results"
        private const val BUNDLE_KEY_STATUS_DESC = "req_status_description"

        // 查询全部卡片时使用的卡片类型
        private const val CARD_TYPE_ALL = -10001
    }
}
