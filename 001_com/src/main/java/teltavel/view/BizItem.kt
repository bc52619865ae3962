/*
 * Row models for NormalBizAdapter, where getId identifies a row across list updates in
 * BizItemDiffCallback.
 */
package teltavel.view

import android.view.View

sealed interface BizItem {
    fun getId(): String

    data object LoadingItem : BizItem {
        override fun getId(): String {
            return "normal biz loading"
        }

        override fun toString(): String {
            return "NormalBizLoading"
        }
    }
    data class TeltaVelItem(
        private val id: String,
        val views: List<View>,
        val bizType: String,
        var isExpand: Boolean = false,
        val isShowMore: Boolean,
    ) : BizItem {
        override fun getId(): String = id
    }
}
