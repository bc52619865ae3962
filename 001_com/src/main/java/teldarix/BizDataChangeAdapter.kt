package teldarix

import com.garsatia.teltavel.foundation.model.BriefBizType

/**
 * Watches one business's source data and, while registered, emits its changes on
 * [BizDataChangeEventBus].
 */
interface BizDataChangeAdapter {
    fun getBizType(): BriefBizType

    fun registerObserver()

    fun unregisterObserver()

    fun isRegistered(): Boolean
}
