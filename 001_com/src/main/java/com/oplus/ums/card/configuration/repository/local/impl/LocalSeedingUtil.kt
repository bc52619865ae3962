/*
 * Reads card configurations from a content provider and filters subscribed card configurations
 * against the service sizes that a second provider path reports. querySeedingCardConfig checks
 * isSupportSeedingCard first, then walks every row of new_channel_cards through readCardConfigs,
 * whose null-safe getters give defaults for missing columns or NULL cells.
 * filterSubscribeSeedingCardConfig sends the selected serviceIds as selection arguments to
 * card_subscribe, builds a serviceId-to-sizes map, publishes per-id availability on
 * serviceDiscoverSubject, and drops cards whose size is not listed. Provider errors are caught and
 * logged, so callers get a partial list, the unchanged list or false instead of an exception.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 *  seeding工具类
 */
object LocalSeedingUtil: KoinComponent {
    private const val TAG = "SeedingUtil"

    /**
     * Injected lazily through Koin on first access, so a Context must be registered before any
     * query here runs.
     */
    internal val context: Context by inject()

    @JvmStatic
    private val newChannelCardsUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.statictis/new_channel_cards")

    internal val engineVersionUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.statictis/engine_version")

    private val cardSubscribeUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.statictis/card_subscribe")

    private val cardOverviewUri: Uri = Uri.parse("content://com.oplus.garsatia.ums.statictis/card_overview")

    /**
     * Emits (isNeedRetry, serviceId-to-available) once per successful card_subscribe query; a
     * PublishSubject replays nothing, so only subscribers present at that moment receive it.
     */
    internal val serviceDiscoverSubject = PublishSubject.create<Pair<Boolean, Map<String, Boolean>>>()

    /**
     * 查询具有Seeding能力的卡片
     */
    @SuppressLint("Recycle")
    @JvmStatic
    fun querySeedingCardConfig(): ArrayList<SeedlingLocalCardConfig> {
        CardLogger.debug(TAG, "querySeedingCardConfig")
        var dataSize: Int
        var cursor: Cursor?
        val configs = ArrayList<SeedlingLocalCardConfig>()

        // Returns the empty list without touching any provider when support is off.
        if (!isSupportSeedingCard()) {
            return configs
        }
        runCatching {
            // An unstable client lets a provider crash surface as an exception, which runCatching
            // logs, leaving configs with whatever rows were added before the failure.
            context.contentResolver.acquireUnstableContentProviderClient(
                newChannelCardsUri,
            )?.use { client ->
                cursor = client.query(newChannelCardsUri, null,  null, null)

            // The cursor is closed by use once read, and the provider client is released by its own use.
            cursor?.use { it.run {
                dataSize = count
                CardLogger.debug(TAG, "querySeedingCardConfig from ums size $dataSize")
                // moveToFirst is false on an empty cursor, which matters because readCardConfigs
                // uses a do-while that needs a current row.
                if (moveToFirst()) {
                    readCardConfigs(this, configs)
                }
            } } ?: run {
                CardLogger.error(TAG, "querySeedingCardConfig cursor is null")
            }
            } ?: run {
                CardLogger.warn(TAG, "acquireUnstableContentProviderClient is null")
            }
        }.onFailure {
            CardLogger.errorWithThrowable(TAG, "querySeedingCardConfig error", it)
        }

        CardLogger.debugLazy(TAG, { "seeding configs size: ${configs.size}, card: $configs"})

        return configs
    }

    /**
     * 读取卡片配置
     */
    @JvmStatic
    private fun readCardConfigs(cursor: Cursor, configs: ArrayList<SeedlingLocalCardConfig>) {
        with(cursor) {
            // Indices are resolved once before the loop; getColumnIndex gives -1 for an absent
            // column, which the getters below turn into the default value.
            val groupTitleIndex = getColumnIndex("groupTitle")
            val groupIconIndex = getColumnIndex("groupIcon")
            val previewIndex = getColumnIndex("preview")
            val loadingIconIndex = getColumnIndex("loadingIcon")
            val loadingBGIconIndex = getColumnIndex("loadingBgIcon")
            val packageNameIndex = getColumnIndex("packageName")
            val componentNameIndex = getColumnIndex("componentName")
            val displayAreaIndex = getColumnIndex("displayArea")
            val serviceIdIndex = getColumnIndex("serviceId")
            val sizeIndex = getColumnIndex("size")
            val nameIndex = getColumnIndex("name")
            val descIndex = getColumnIndex("desc")
            val supportActiveUpdateIndex = getColumnIndex("supportActiveUpdate")
            val minActiveUpdateIntervalIndex = getColumnIndex("minActiveUpdateInterval")
            val loadFailImageIndex = getColumnIndex("loadFailImage")
            val loadFailDpIndex = getColumnIndex("loadFailDp")
            val skeletonDarkImageIndex = getColumnIndex("skeletonDarkImage")
            val skeletonImageIndex = getColumnIndex("skeletonImage")
            val settingUrlIndex = getColumnIndex("settingUrl")
            val darkPreviewIndex = getColumnIndex("darkPreview")

            do {
                // serviceId falls back to "0" while the other strings fall back to "", and
                // displayArea and minActiveUpdateInterval fall back to -1.
                val serviceId = getStringOrDefault(this, serviceIdIndex, "0")
                val pkg = getStringOrDefault(this, packageNameIndex, "")
                val cls = getStringOrDefault(this, componentNameIndex, "")
                val name = getStringOrDefault(this, nameIndex, "")
                val desc = getStringOrDefault(this, descIndex, "")
                val size = getIntOrDefault(this, sizeIndex, 0)
                val groupTitle = getStringOrDefault(this, groupTitleIndex, "")
                val groupIcon = getStringOrDefault(this, groupIconIndex, "")
                val preview = getStringOrDefault(this, previewIndex, "")
                val loadingIcon = getStringOrDefault(this, loadingIconIndex, "")
                val loadingBGIcon = getStringOrDefault(this, loadingBGIconIndex, "")
                val displayArea = getIntOrDefault(this, displayAreaIndex, -1)

                // Only the stored value exactly 1 counts as true; 0, 2 or a missing column all
                // give false.
                val supportActiveUpdate = getIntOrDefault(this, supportActiveUpdateIndex, 0) == 1
                val minActiveUpdateInterval = getIntOrDefault(this, minActiveUpdateIntervalIndex, -1)

                val loadFailImage = getStringOrDefault(this, loadFailImageIndex, "")
                val loadFailDp = getStringOrDefault(this, loadFailDpIndex, "")
                val skeletonDarkImage = getStringOrDefault(this, skeletonDarkImageIndex, "")
                val skeletonImage = getStringOrDefault(this, skeletonImageIndex, "")
                val settingUrl = getStringOrDefault(this, settingUrlIndex, "")
                val darkPreview = getStringOrDefault(this, darkPreviewIndex, "")
                // The arguments are positional, so their order must follow the constructor's
                // parameter order or columns land in the wrong fields.
                configs += SeedlingLocalCardConfig(groupTitle, groupIcon, name, desc,
                    preview, size, pkg, cls, displayArea,
                    loadingIcon, loadingBGIcon, supportActiveUpdate,
                    minActiveUpdateInterval, serviceId, loadFailImage, loadFailDp,
                    skeletonDarkImage, skeletonImage, settingUrl, darkPreview)
            } while (cursor.moveToNext())
        }
    }

    /**
     * 读取int，若为null，设置默认值为defaultValue
     */
    @JvmStatic
    private fun getIntOrDefault(cursor: Cursor, index: Int, defaultValue: Int): Int {
        // A negative index (missing column) or a NULL cell yields the default, e.g. a missing size
        // column gives 0.
        return if (index < 0 || cursor.isNull(index)) {
            defaultValue
        } else {
            cursor.getInt(index)
        }
    }

    /**
     * 读取string，若为null，设置默认值为defaultValue
     */
    @JvmStatic
    private fun getStringOrDefault(cursor: Cursor, index: Int, defaultValue: String): String {
        return if (index < 0 || cursor.isNull(index)) {
            defaultValue
        } else {
            cursor.getString(index)
        }
    }

    /**
     * Asks the service catalogue (card_overview) to grant the card overviews; true when its
     * "result" column answers true.
     */
    @JvmStatic
    fun requestGrantOverviewsPermission(): Boolean = runCatching {
        // Uses a plain query rather than an unstable client; a null cursor gives false.
        context.contentResolver.query(cardOverviewUri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex("result")
            // True only when a first row exists, the result column exists and its text parses as
            // true.
            cursor.moveToFirst() && index >= 0 && cursor.getString(index).toBoolean()
        } ?: false
    }.onFailure {
        CardLogger.error(TAG, "requestGrantOverviewsPermission error: $it")
    }.getOrDefault(false)

    /**
     * Supported only when the package is known and isFeatureFlagK is false.
     */
    @JvmStatic
    fun isSupportSeedingCard() : Boolean {
        // ums本体不存在或特性关闭时，不支持定制服务卡片
        return if (CommonUtils.isKnownPackage("com.oplus.garsatia.ums") && !FeatureOption.isFeatureFlagK) {
            true
        } else {
            CardLogger.debug(TAG, "isSupportSeedingCard: uninstall ums or disable")
            false
        }
    }

    /**
     * 根据serviceId过滤Seeding 卡片，删除不存在的卡片
     */
    @JvmStatic
    fun filterSubscribeSeedingCardConfig(
        cards: List<RawCardConfigPO>?, isNeedRetry: Boolean): List<RawCardConfigPO> {
        CardLogger.debugLazy(TAG, {"[filterSubscribeSeedingCardConfig] card: $cards"})
        var cardList = cards
        // Null or empty input yields an empty list.
        if (cardList == null || cardList.isEmpty()) {
            return emptyList()
        }
        // Only category 100 cards not flagged by isBlackListService are checked against the
        // provider; all other cards always pass through.
        val filterList = cardList.filterTo(mutableListOf()) {
            (it.category == 100) && !isBlackListService(it)
        }
        val queryArgs = filterList.map { it.serviceId }.toTypedArray()
        CardLogger.infoChunked(TAG, "[filterSubscribeSeedingCardConfig] queryArgs(${queryArgs.size}): ${queryArgs.contentToString()}", false)
        // With no candidates the input is returned as is, with no query and no emission.
        if (queryArgs.isEmpty()) {
            return cardList
        }
        // The block has no suspending calls, so runBlocking just runs it on the caller's thread,
        // which waits for the provider.
        val availableServices = runBlocking {
            runCatching {
                context.contentResolver.acquireUnstableContentProviderClient(
                    cardSubscribeUri,
                )?.use { client ->
                    client.query(cardSubscribeUri, null,  null, queryArgs, null)?.use { cursor ->
                        val services = mutableMapOf<String, List<Int>>()
                        // The cursor extras carry a comma-separated list of ids that the provider
                        // reports as failed.
                        val errorIds = cursor.extras.getString("cloud_error_ids", "").split(",")
                        with(cursor) {
                            if (moveToFirst()) {
                                val serviceIdIndex = getColumnIndex("serviceId")
                                val supportSizeIndex = getColumnIndex("supportSize")
                                do {
                                    val serviceId = getStringOrDefault(this, serviceIdIndex, "")
                                    val sizesString = getStringOrDefault(this, supportSizeIndex, "")
                                    // Rows with an empty serviceId or size list are skipped; a
                                    // repeated serviceId overwrites the earlier row, and
                                    // non-numeric sizes are dropped, so "2,4,x" gives [2, 4].
                                    if (serviceId.isNotEmpty() && sizesString.isNotEmpty()) {
                                        val sizes = sizesString.split(",").mapNotNull { it.toIntOrNull()}
                                        services[serviceId] = sizes
                                    }
                                } while (cursor.moveToNext())
                            }
                        }
                        // Every queried id gets an entry, true unless it is in errorIds, whether
                        // or not a row came back for it.
                        val availability = queryArgs.associateWith { !errorIds.contains(it) }
                        CardLogger.infoChunked(TAG, "[filterSubscribeSeedingCardConfig] errorIds = $errorIds, isNeedRetry = $isNeedRetry", false)
                        // Published before the filtering below, so subscribers see availability
                        // even though the list is not yet filtered.
                        serviceDiscoverSubject.onNext(Pair(isNeedRetry, availability))
                        services
                    } ?: run {
                        CardLogger.warn(TAG, "[filterSubscribeSeedingCardConfig], query seeding failed")
                        null
                    }
                } ?: run {
                    CardLogger.warn(TAG, "[filterSubscribeSeedingCardConfig], acquire client failed")
                    null
                }
            }.onFailure {
                CardLogger.warn(TAG, "[filterSubscribeSeedingCardConfig] error:${it.message}")
            }.getOrNull()
        }

        CardLogger.infoChunked(TAG, "[filterSubscribeSeedingCardConfig] availableServices: ${availableServices}", false)
        // A null result means the query failed, and the list is returned unfiltered.
        if (availableServices == null) {
            CardLogger.debug(TAG, "[filterSubscribeSeedingCardConfig] query seeding failed")
        } else {
            // The logged count is queried ids minus returned services, not the number of cards
            // actually removed.
            CardLogger.debug(TAG, "[filterSubscribeSeedingCardConfig] filter count: ${queryArgs.size - availableServices.size}")
            // A card is removed only if it is a candidate, its size is not among its service's
            // sizes (an absent service counts as not listed) and it is not under maintenance; with
            // service "7" listing [2, 4], a size 4 card stays, a size 3 card goes, and a size 3
            // card under maintenance stays.
            val filteredList = cardList.filter {
                val filter = filterList.contains(it) &&
                        availableServices[it.serviceId]?.contains(it.size) != true &&
                        !isUnderMaintenance(it.cardMaintain)
                if (filter) {
                    CardLogger.infoChunked(TAG, "[filterSubscribeSeedingCardConfig] filter card due to service_discovery: ${it.type}", false)
                }
                return@filter !filter
            }
            CardLogger.debugLazy(TAG, {"[filterSubscribeSeedingCardConfig] onSeedingCardsAvailableSubject: ${filteredList.size}"})
            cardList = filteredList
        }
        return cardList
    }

    /**
     * 卡片当前是否处于维护时间段内
     */
    private fun isUnderMaintenance(cardMaintain: CardMaintainVo?): Boolean {
        // Strict bounds, so a time equal to startTime or endTime is not maintenance; a null value
        // is never maintenance.
        val currentTimeMillis = System.currentTimeMillis()
        return cardMaintain != null && cardMaintain.startTime < currentTimeMillis &&
                cardMaintain.endTime > currentTimeMillis
    }

    /**
     * 判断是否为黑名单中的服务
     */
    @JvmStatic
    private fun isBlackListService(card: RawCardConfigPO): Boolean {
        // Both bit 0 and bit 1 must be set: flag 3 gives true, while 1 or 2 alone gives false.
        val flag = card.reservedFlag
        return flag and 1 != 0 &&
                flag and 2 != 0
    }
}
