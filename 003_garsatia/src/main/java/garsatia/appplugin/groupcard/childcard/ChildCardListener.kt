/*
 * Receives child card add, remove and visibility events. Add and remove default to no-ops, so only
 * visibility must be implemented.
 */
package garsatia.appplugin.groupcard.childcard

import garsatia.app.groupcard.CardIdentity

interface ChildCardListener {
    /**
     * 卡片添加
     */
    fun onCardAdded(cardIdentity: CardIdentity) {
    }

    /**
     * 卡片移除
     */
    fun onCardRemoved(cardIdentity: CardIdentity) {
    }

    /**
     * 卡片可见性变化时调用
     */
    fun onCardVisibilityChanged(cardIdentity: CardIdentity, isVisible: Boolean, delayTime: Int)
}
