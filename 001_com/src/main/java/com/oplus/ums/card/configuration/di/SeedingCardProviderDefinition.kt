/*
 * Variant 0 creates a SeedingCardProviderProxy. Any other variant forwards a long press by calling
 * onLongPress on the listener passed as the first argument.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector

/**
 * variant 为 0 时创建 [SeedingCardProviderProxy], 否则把长按事件转给监听器
 */
class SeedingCardProviderDefinition(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> SeedingCardProviderProxy()
            else -> {
                val listener = first as CardGestureDetector.LongPressListener
                // Exceptions from onLongPress are not caught here and reach the caller.
                listener.onLongPress()
                Unit
            }
        }
    }
}
