/*
 * Base for greeting processors. generate first asks the business processor registered for the
 * subclass's biz type for a card summary for the context's card type. It logs which path was taken
 * and then passes that summary, possibly null, to the subclass's process. Subclasses choose the
 * biz type and the log tag by overriding.
 */
package com.garsatia.teltavel.datamanager.greeting.handler

import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.BizProcessorManager
import com.garsatia.teltavel.datamanager.greeting.GreetingContext
import com.garsatia.teltavel.datamanager.greeting.GreetingProcessor
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.foundation.model.BriefBizType
import app.log.AppLogger

/**
 * 业务处理基类
 */
abstract class BaseGreetingHandler : GreetingProcessor {
    /**
     * 处理并生成卡片数据，优先使用业务方提供的内容。
     */
    override suspend fun generate(context: GreetingContext): GreetingEntity? {
        val bizType = getBizType()
        // bizContent is null if getBizType returns null, if no processor is registered for the
        // type, or if that processor returns no summary.
        val bizContent: GreetingEntity? = bizType?.let { type ->
            val processorManager = BizProcessorManager.getInstance(UmsEnv.applicationContext)
            val bizComponent = processorManager.getProcessor(type)
            bizComponent?.getCardSummary(context.cardType)
        }
        val logTag = getLogTag()
        if (bizContent != null) {
            // The level check comes first, so the message string is only built when INFO is
            // enabled for this tag.
            if (AppLogger.printer.shouldPrint(android.util.Log.INFO, logTag, "")) {
                AppLogger.logInfo(
                    logTag,
                    "handle: 使用业务方提供的内容，业务类型: $bizType, 卡片类型: ${context.cardType}",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
        } else {
            if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, logTag, "")) {
                AppLogger.logDebug(
                    logTag,
                    "handle: 业务方未提供内容或未配置 bizType，走自己的逻辑，业务类型: $bizType",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
        }
        // 交由子类基于业务内容（可能为空）完成处理。
        return process(context, bizContent)
    }

    /**
     * 获取业务处理器类型
     *
     * 子类可以重写此方法，返回业务处理器类型（BriefBizType）
     *
     * @return 业务处理器类型，如果不需要业务处理则返回 null
     */
    open fun getBizType(): BriefBizType? = null

    /**
     * Receives null when there is no business content, and its result is returned unchanged by
     * generate.
     */
    abstract suspend fun process(
        context: GreetingContext,
        bizContent: GreetingEntity?,
    ): GreetingEntity?


    open fun getLogTag(): String = "Greeting_${this::class.java.simpleName}"

}
