/*
 * Callback interface that receives the whole CardConfigsData each time the card configuration
 * changes.
 */
package garsatia.app.bean

/**
 * 卡片配置变化回调
 */
interface CardConfigCallback {
    fun onCardConfigChanged(config: CardConfigsData)
}
