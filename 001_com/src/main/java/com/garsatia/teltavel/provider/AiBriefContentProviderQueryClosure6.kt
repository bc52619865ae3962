/*
 * Resolves the greeting entity for a brief card within a 4-second limit and passes results back
 * through two AtomicReferences that the caller supplies. A card size with an operation config id
 * gets a fresh config from OperationManager, stored in briefCardConfig. When that config has no
 * text, a card greeting from GreetingHelper replaces the entity. The config is then attached to
 * the stored entity. Any exception or timeout instead stores a fallback entity built from the
 * current time slice's configuration.
 */
package com.garsatia.teltavel.provider

import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.operation.manager.OperationManager
import content.TextContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import app.log.AppLogger
import app.pageconfig.BriefCardConfig
import app.timeslice.currentTimeSlice
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "AiBriefContentProvider"

internal class AiBriefContentProviderQueryClosure6(
    private val cardType: CardType?,
    private val briefCardConfig: AtomicReference<BriefCardConfig?>,
    private val cardGreetingEntity: AtomicReference<GreetingEntity?>,
) : suspend (CoroutineScope) -> Result<Unit> {

    /**
     * onFailure returns the same Result, so the caller still sees a failure after the fallback
     * entity has been stored.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        runCatching {
            // If 4000 ms pass, withTimeout throws a TimeoutCancellationException, which
            // runCatching captures and routes to onFailure.
            withTimeout(4000) {
                // Only the 2x1, 2x2 and 4x2 cards map to an operation config id; UNKNOWN or a null
                // card type skips the remote fetch and keeps the existing config.
                val briefConfigId = when (cardType) {
                    CardType.CARD_2X1 -> 1
                    CardType.CARD_2X2 -> 2
                    CardType.CARD_4X2 -> 3
                    CardType.UNKNOWN -> null
                    null -> null
                }
                briefConfigId?.let {
                    // The fetched value replaces the previous config even if it is null. For
                    // example, CARD_2X2 fetches id 2.
                    briefCardConfig.set(OperationManager().getBriefCardConfig(it))
                    AppLogger.i(TAG) { "query: 外部获取运营配置结果, briefCardConfig=${briefCardConfig.get()}" }
                }

                // ========== 调试代码：输出 content.text 详细信息 ==========
                val text = briefCardConfig.get()?.content?.text
                AppLogger.i(TAG) {
                    // Lists each UTF-16 char code so blank or invisible characters show up in the
                    // log.
                    val codePoints = text?.map { it.code }
                    "query: 调试content.text信息, text=$text, " +
                            "length=${text?.length}, " +
                            "isNullOrEmpty=${text.isNullOrEmpty()}, " +
                            "isNullOrBlank=${text.isNullOrBlank()}, " +
                            "codePoints=$codePoints"
                }
                // ========== 调试代码结束 ==========

                if (text.isNullOrEmpty()) {
                    AppLogger.i(TAG) { "query: 需要获取卡片问候语, briefCardConfig=${briefCardConfig.get()}" }
                    // The card greeting is fetched only when the text is null or empty. Otherwise
                    // any entity already in the reference is kept.
                    cardGreetingEntity.set(GreetingHelper.getCardGreeting(cardType))
                }

                // The !! throws if the reference holds no entity, and that exception is handled
                // like a timeout by onFailure.
                cardGreetingEntity.get()!!.setCardConfig(briefCardConfig.get())
            }
        }.onFailure { error ->
            AppLogger.e(TAG, error) { "query: 获取卡片信息异常(含超时4000ms), error: ${error.message}" }

            // 超时或异常时，构造兜底的 GreetingEntity
            val greetingHandler = GreetingHandler.getInstance()
            val timeSlice = currentTimeSlice()
            // Slice configs are looked up by the end hour of the current time slice. A missing key
            // leads to a default GreetingEntity.
            val sliceConfig = greetingHandler.sliceConfigs[timeSlice.endTimeHour]

            val entity = if (sliceConfig != null) {
                // Picks a random pair. The second value serves both as text suffix and as the
                // entity's icon.
                val (title, city) = sliceConfig.titleArray.random()
                // A null card type is treated as UNKNOWN and takes the else branch.
                when (cardType ?: CardType.UNKNOWN) {
                    CardType.CARD_2X1 -> {
                        // The 2x1 card shows the title alone, while other types append the emoji
                        // directly with no separator.
                        val brief = TextContent(title)
                        GreetingEntity(content = brief, type = sliceConfig.briefType, icon = city)
                    }

                    else -> {
                        val brief =
                            TextContent("$title$city")
                        GreetingEntity(content = brief, type = sliceConfig.briefType, icon = city)
                    }
                }
            } else {
                GreetingEntity()
            }
            // Stores the fallback entity in place of whatever the success path may have set before
            // it failed.
            cardGreetingEntity.set(entity)
            entity.setCardConfig(briefCardConfig.get())
        }
}
