/*
 * Codes for where a card was created from, each paired with a lowercase label.
 */
package garsatia.app.bean

/**
 * @Description 卡片创建来源
 **/
@Retention(AnnotationRetention.SOURCE)
annotation class CardCreateType {
    companion object {
        const val SUBSCRIBE = 1        // 订阅
        const val RECOMMEND = 2        // 推荐

        /**
         * A lookup by code returns its label. Any code other than 1 or 2 returns null.
         */
        internal val DES_CARD_CREATE_TYPE = mapOf(
            SUBSCRIBE to "subscribe",
            RECOMMEND to "recommend"
        )
    }
}
