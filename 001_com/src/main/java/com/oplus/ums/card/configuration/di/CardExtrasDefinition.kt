/*
 * Variant 0 creates a CardConfigExtraRepository. Any other variant casts the first argument to a
 * single-tap-up listener and calls onSingleTapUp on it, ignoring the second argument.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.extras.CardConfigExtraRepository
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector

/**
 * 卡片配置附加项 定义
 * variant 不为 0 时把单击抬起事件转给监听器
 */
class CardExtrasDefinition(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> CardConfigExtraRepository()
            else -> {
                val listener = first as CardGestureDetector.SingleTapUpListener
                // Exceptions thrown by the listener are not caught here and reach the caller.
                listener.onSingleTapUp()
                Unit
            }
        }
    }
}
