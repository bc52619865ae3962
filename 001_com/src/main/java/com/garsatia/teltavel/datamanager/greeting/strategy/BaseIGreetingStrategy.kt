/*
 * Runs an ordered chain of greeting processors and returns the first greeting one of them
 * produces. A subclass supplies the chain through getHandlers. execute maps the card type string
 * to a CardType and builds one GreetingContext that every processor receives. It then calls
 * generate on each processor in turn, so processors earlier in the list win. If every processor
 * yields null, it returns an empty GreetingEntity.
 */
package com.garsatia.teltavel.datamanager.greeting.strategy

import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.GreetingContext
import com.garsatia.teltavel.datamanager.greeting.GreetingProcessor
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import app.log.AppLogger

abstract class BaseIGreetingStrategy(open val cardType: String) {
    private val logTag = "Greeting_Strategy_" + javaClass.simpleName

    /**
     * 执行主逻辑：按顺序遍历并处理，满足就返回
     */
    open suspend fun execute(): GreetingEntity {
        // A string that matches none of the three listed values becomes UNKNOWN rather than
        // raising an error.
        val context = GreetingContext(
            cardType = when (cardType) {
                CardType.CARD_2X1.value -> CardType.CARD_2X1
                CardType.CARD_2X2.value -> CardType.CARD_2X2
                CardType.CARD_4X2.value -> CardType.CARD_4X2
                else -> CardType.UNKNOWN
            }
        )

        // getHandlers is called on every execute, so a subclass may return a different chain each
        // time.
        val processors = getHandlers()
        AppLogger.info(logTag) { "execute: 开始执行策略，卡片类型: ${cardType}，处理器数量: ${processors.size}" }

        processors.forEachIndexed { index, processor ->
            AppLogger.debug(logTag) { "execute: 尝试处理器 ${index + 1}/${processors.size}: ${processor::class.java.simpleName}" }

            val entity = processor.generate(context)
            if (entity != null) {
                AppLogger.info(logTag) { "execute: 处理器 ${processor::class.java.simpleName} 成功处理，停止传递" }
                // This return exits execute from inside forEachIndexed, so later processors are
                // never called once one succeeds.
                return entity
            } else {
                AppLogger.debug(logTag) { "execute: 处理器 ${processor::class.java.simpleName} 无法处理，继续下一个" }
            }
        }

        AppLogger.warn(logTag) { "execute: 所有处理器都无法处理，返回空内容" }
        return GreetingEntity()
    }

    /**
     * 子类定义的处理器顺序
     */
    abstract fun getHandlers(): List<GreetingProcessor>
}
