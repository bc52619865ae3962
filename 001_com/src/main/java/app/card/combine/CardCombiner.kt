package app.card.combine

import teltavel.card.CardWrapper

/**
 * 卡片合并器：持有把 [CardCombineInfo] 合成为一张卡片的 [transform] 函数。
 */
class CardCombiner(
    @JvmField var transform: (CardCombineInfo) -> CardWrapper
) {
    /** 用 [transform] 把合并信息转换为一张卡片 */
    fun combine(combineInfo: CardCombineInfo): CardWrapper {
        // Whatever the transform returns or throws passes straight to the caller; the function can
        // be swapped at any time through the public field.
        return transform.invoke(combineInfo)
    }
}
